package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

import java.util.List;

/**
 * A page of system messages: start is where the next page begins, and more is above 0 while there
 * are more.
 */
public class NoticeList extends BaseInfo {
    public int start;
    public int more;
    /**
     * list is null, not empty, when the reply leaves it out. Callers must check it.
     */
    public List<NoticeListBean> list;

    public static class NoticeListBean {
        public long id;
        public String title;
        public long createTime;
        public String content;
    }
}
