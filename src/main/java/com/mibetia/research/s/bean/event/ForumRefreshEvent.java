/*
 * Empty marker event type: receiving it is the whole message.
 */
package com.mibetia.research.s.bean.event;

public class ForumRefreshEvent {
}
