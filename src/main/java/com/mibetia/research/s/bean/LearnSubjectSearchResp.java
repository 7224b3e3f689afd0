/*
 * Models the keyword search answer: DataBean wraps the list of matching topics, and DataListBean
 * is the topic entry that the home and my-topics answers extend with their own fields. Every field
 * is read through a getter and has no setter.
 */
package com.mibetia.research.s.bean;

import java.util.List;

/**
 * Answer to GET /topics-app?name=: the topics whose name holds the keyword.
 */
public class LearnSubjectSearchResp {

    public static class DataBean {
        private List<DataListBean> data;

        public List<DataListBean> getData() {
            return data;
        }

        public static class DataListBean {
            /**
             * None of these fields has an initializer, so a key the answer leaves out stays null
             * or zero; readers of levelStr or descriptionPicturePath must allow null.
             */
            private long id;
            private String name;
            private String creatorName;
            private int type;
            private String levelStr;
            private int schoolId;
            private int subjectType;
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
        }
    }
}
