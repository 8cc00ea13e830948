package com.welvavan.sdk.data.main;

import com.welvavan.sdk.module.BaseInfo;

import java.util.List;

/**
 * A page of notices: start is where the next page begins, and more is above 0 while there are more.
 */
public class NoticeBoardList extends BaseInfo {
    public int start;
    public int more;
    /**
     * list is null, not empty, when the reply leaves it out.
     */
    public List<NoticeBean> list;

    /**
     * Times are in milliseconds. A notice shows its noticeUrl when it has one, else new_content as
     * HTML when it has that, else content.
     */
    public static class NoticeBean {
        public long id;
        public String title;
        public String noticeUrl;
        public String new_content;
        public String content;
        public long createTime;
        public String noticeTypeName;
        public String noticeTypeColor;
        public long activityStart;
        public long activityEnd;

        /**
         * An activity without an end time runs for ever.
         */
        public boolean isForeverTime() {
            // A reply without activityEnd also leaves 0, so that notice reads as running for ever
            // too.
            return activityEnd == 0;
        }
    }
}
