/*
 * String tags that name RxBus events. A subscriber must use the same tag to receive an event; for
 * example, JsCallObj posts CloseEvent under closeEvent.
 */
package com.mibetia.research.s.bean.event;

public interface Constants {
    public final static String closeEvent = "CloseEvent";

    public final static String learnSubjectEvent = "learnSubjectEvent";

    public final static String forumRefreshEvent = "ForumRefreshEvent";

    public final static String learnSubjectRefreshEvent = "learnSubjectRefreshEvent";
}
