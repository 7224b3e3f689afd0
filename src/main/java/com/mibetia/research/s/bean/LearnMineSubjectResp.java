package com.mibetia.research.s.bean;

import java.util.List;

/**
 * Answer to GET /topics-studied-app: the topics the user studies, with the state of the user's team.
 */
public class LearnMineSubjectResp {

    public static class DataBean {
        private List<DataListBean> data;

        public List<DataListBean> getData() {
            return data;
        }

        /**
         * A topic as the search lists it, plus the user's team on it.
         */
        public static class DataListBean extends LearnSubjectSearchResp.DataBean.DataListBean {
            private long topicTeamId;
            private int topicTeamState;

            public long getTopicTeamId() {
                return topicTeamId;
            }

            public int getTopicTeamState() {
                return topicTeamState;
            }
        }
    }
}
