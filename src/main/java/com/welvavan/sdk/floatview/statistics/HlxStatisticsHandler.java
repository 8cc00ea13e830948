package com.welvavan.sdk.floatview.statistics;

import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.module.SimpleBaseInfo;

/**
 * Reports the panel's clicks to the server; nothing waits for the reply.
 */
public class HlxStatisticsHandler {
    /**
     * It holds no state, so one shared instance serves every caller.
     */
    private static final HlxStatisticsHandler sInstance = new HlxStatisticsHandler();

    public static HlxStatisticsHandler getInstance() {
        return sInstance;
    }

    public void addClickInfo(String event) {
        // With no item to name, an empty value is sent rather than null.
        addClickInfo(event, "");
    }

    /**
     * @param value what was clicked, such as the id of a list's item
     */
    public void addClickInfo(String event, String value) {
        SdkHttp.getInstance().post(LoginUri.STATISTICS_CLICK, SimpleBaseInfo.class, null,
                "event", event, "value", value);
    }
}
