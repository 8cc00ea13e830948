/*
 * Shows a customer-service web page inside the floating view and closes it through the host's
 * closeChildView. The page URL gets the session token, the apk id and the device code added as
 * query parameters before loading. JavaScript runs in the page, and any alert it raises is
 * confirmed without showing a dialog. Links that start with either of the two app schemes are
 * handed to the system as ACTION_VIEW intents instead of being loaded in the web view.
 */
package com.welvavan.sdk.floatview.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.floatview.StandardDrawableStyle;
import com.welvavan.sdk.floatview.startup.IHlxMainClickListener;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.Session;

public class HlxExchangeBindFragment extends Fragment {

    /**
     * Set in onCreate from getActivity(). It is used to start external intents and to show toasts
     * from the web view client.
     */
    private Activity mContext;
    private WebView mWebView;
    private View mRlTitleBar;

    /**
     * Link prefixes that go to an external app through an intent rather than being loaded in the
     * page.
     */
    private String MQQWPA = "mqqwpa://";
    private String MQQAPI = "mqqapi://";

    private IHlxMainClickListener mMainClickListener;

    public static HlxExchangeBindFragment getInstance() {
        return new HlxExchangeBindFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IHlxMainClickListener) {
            // The host is kept only when it implements the interface. The close button relies on
            // it.
            mMainClickListener = (IHlxMainClickListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int hlx_fragment_exchange_bind = HResources.layout("hlx_fragment_exchange_bind");
        View view = inflater.inflate(hlx_fragment_exchange_bind, container, false);
        initView(view);
        initWebView();
        // Runs after initWebView, so the settings and clients are in place before the first page
        // load.
        loadUrl(LoginUri.CUSTOMER_SERVICE_CHANGE_URL);
        return view;
    }

    private void initView(View view) {
        int iv_close = HResources.id("iv_close");
        int wv_customer = HResources.id("wv_customer");
        int rly_title = HResources.id("rly_title");

        mRlTitleBar = view.findViewById(rly_title);
        mRlTitleBar.setBackgroundDrawable(StandardDrawableStyle.generateTitleBackgroundDrawable());
        mWebView = view.findViewById(wv_customer);
        View closeButton = view.findViewById(iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainClickListener.closeChildView();
            }
        });
    }

    private void initWebView() {
        // setSafeBrowsingEnabled exists only from API 26 (O), so the call is guarded by the SDK
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设定支持javascriptCan
        mWebView.getSettings().setLoadsImagesAutomatically(true); //图片自动打开
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean preResult;

                // A matching URL goes out as an ACTION_VIEW intent, and returning true keeps the
                // web view from loading it. If no app can handle it, a toast is shown. Any other
                // exception is dropped, and the URL still counts as handled.
                if (url != null && (url.startsWith(MQQWPA) || url.startsWith(MQQAPI))) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "手机未安装应用程序，无法唤起该功能", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    preResult = true;
                } else {
                    // All other URLs follow the default WebViewClient behaviour.
                    preResult = super.shouldOverrideUrlLoading(view, url);
                }

                return preResult;
            }
        });
    }

    /**
     * Adds the token, apk_id and device_code parameters after any existing query. For example,
     * base?a=1 becomes base?a=1&token=…&apk_id=…&device_code=…, with Uri.Builder encoding each
     * value.
     */
    public void loadUrl(@NonNull String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("token", Session.sharedSession().getToken());
        uriBuilder.appendQueryParameter("apk_id", SdkConfig.getInstance().getApkId());
        uriBuilder.appendQueryParameter("device_code", UtilsAndroid.getDeviceId());
        mWebView.loadUrl(uriBuilder.toString());
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Confirms the alert at once and returns true. No dialog is shown, and the page's
            // alert call returns immediately.
            result.confirm();
            return true;
        }

    }

}
