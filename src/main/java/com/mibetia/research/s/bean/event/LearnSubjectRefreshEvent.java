package com.mibetia.research.s.bean.event;

/**
 * Posted by a tab of "my topics" under "learnSubjectRefreshEvent" when the user pulls to refresh.
 */
public class LearnSubjectRefreshEvent {
    private int type;

    public LearnSubjectRefreshEvent(int type) {
        this.type = type;
    }
}
