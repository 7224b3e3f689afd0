package com.mibetia.research.s.bean;

/**
 * Answer to POST /topic-teams/{inviteCode}: the team the user joined.
 */
public class JoinGroupResp {

    public static class DataBean {
        private TopicTeamBean topicTeam;

        public TopicTeamBean getTopicTeam() {
            return topicTeam;
        }

        public static class TopicTeamBean {
            private long id;

            public long getId() {
                return id;
            }
        }
    }
}
