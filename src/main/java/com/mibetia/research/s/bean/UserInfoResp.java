/*
 * Models the user-info answer: DataBean holds one UserBeanBean with the user's name, type, school,
 * grade and class, and a validPhone value kept as an int.
 */
package com.mibetia.research.s.bean;

/**
 * Answer to GET /user-info. Prefs stores userBean as JSON for the web pages.
 */
public class UserInfoResp {

    /**
     * Wraps the user record one level deep, matching the answer's nesting.
     */
    public static class DataBean {
        private UserBeanBean userBean;

        public UserBeanBean getUserBean() {
            return userBean;
        }

        public static class UserBeanBean {
            private String userName;
            private int userType;
            private String evaUserId;
            private String schoolName;
            private String gradeName;
            private String classroomName;
            /**
             * An int rather than a boolean; the meaning of its values is left to the code that
             * reads it.
             */
            private int validPhone;

            public String getUserName() {
                return userName;
            }

            public int getUserType() {
                return userType;
            }

            public String getEvaUserId() {
                return evaUserId;
            }

            public String getSchoolName() {
                return schoolName;
            }

            public String getGradeName() {
                return gradeName;
            }

            public String getClassroomName() {
                return classroomName;
            }

            public int getValidPhone() {
                return validPhone;
            }
        }
    }
}
