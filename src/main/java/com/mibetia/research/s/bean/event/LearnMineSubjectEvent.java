/*
 * Carries one tab's load result, set once in the constructor: whether the request succeeded, which
 * tab it belongs to, and its topics.
 */
package com.mibetia.research.s.bean.event;

import com.mibetia.research.s.bean.LearnMineSubjectResp;

import java.util.List;

/**
 * Posted by LearnFragment under "learnSubjectEvent": the topics of one tab (type = tab index).
 */
public class LearnMineSubjectEvent {
    private boolean success;
    private int type;
    /**
     * Holds the passed list itself, not a copy, so later changes to that list show through
     * getData.
     */
    private List<LearnMineSubjectResp.DataBean.DataListBean> data;

    public LearnMineSubjectEvent(boolean success, int type, List<LearnMineSubjectResp.DataBean.DataListBean> data) {
        this.success = success;
        this.type = type;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getType() {
        return type;
    }

    public List<LearnMineSubjectResp.DataBean.DataListBean> getData() {
        return data;
    }
}
