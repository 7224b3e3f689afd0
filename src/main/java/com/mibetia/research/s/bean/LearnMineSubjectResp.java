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

        public static class DataListBean {
            private String name;
            private String creatorName;
            private int type;
            private String levelStr;
            private int schoolId;
            private int subjectType;
            private String descriptionPicturePath;
            private long topicTeamId;
            private int topicTeamState;

            public String getName() {
                return name;
            }

            public String getCreatorName() {
                return creatorName;
            }

            public int getType() {
                return type;
            }

            public String getLevelStr() {
                return levelStr;
            }

            public int getSchoolId() {
                return schoolId;
            }

            public int getSubjectType() {
                return subjectType;
            }

            public String getDescriptionPicturePath() {
                return descriptionPicturePath;
            }

            public long getTopicTeamId() {
                return topicTeamId;
            }

            public int getTopicTeamState() {
                return topicTeamState;
            }
        }
    }
}
