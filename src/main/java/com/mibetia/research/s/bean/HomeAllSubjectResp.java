/*
 * Models the home page answer as two lists under DataBean: banner images given by URL, and topics
 * grouped by subject type, each group holding its own topics. The topic entries inherit every
 * field of the search result's entry and add a learner count, so code written for search topics
 * also works on home topics.
 */
package com.mibetia.research.s.bean;

import java.util.List;

/**
 * Answer to GET /home-topics-app: banner images and the topics grouped by subject type.
 */
public class HomeAllSubjectResp {

    public static class DataBean {
        private List<BannerBean> banner;
        private List<TopicsBean> topics;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<TopicsBean> getTopics() {
            return topics;
        }

        public static class BannerBean {
            private String imgUrl;

            public String getImgUrl() {
                return imgUrl;
            }
        }

        public static class TopicsBean {
            private int subjectType;
            private String subjectTypeName;
            /**
             * The topics of this subject type; the field has no initializer, so it stays null when
             * the answer leaves the list out.
             */
            private List<DataListBean> dataList;

            public int getSubjectType() {
                return subjectType;
            }

            public String getSubjectTypeName() {
                return subjectTypeName;
            }

            public List<DataListBean> getDataList() {
                return dataList;
            }

            /**
             * A topic as the search lists it, plus its number of learners.
             */
            public static class DataListBean extends LearnSubjectSearchResp.DataBean.DataListBean {
                private int countUser;

                public int getCountUser() {
                    return countUser;
                }
            }
        }
    }
}
