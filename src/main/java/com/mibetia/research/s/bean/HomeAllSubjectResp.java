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

            public static class DataListBean {
                private long id;
                private String name;
                private String creatorName;
                private int countUser;
                private String descriptionPicturePath;

                public long getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getCreatorName() {
                    return creatorName;
                }

                public int getCountUser() {
                    return countUser;
                }

                public String getDescriptionPicturePath() {
                    return descriptionPicturePath;
                }
            }
        }
    }
}
