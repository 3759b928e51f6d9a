/*
 * Event posted through EventBus with a type code; both subscribers shown here ignore the type and
 * recheck login.
 */
package com.sun.hydraulics.module.MsgModel;

public class MessageModel {

    public static int MSG_LOG_OUT = 1;
    public static int MSG_LOG_IN = 2;
    public static int MSG_CHANGE_LANGUAGE = 3;
    public static int MSG_TOPIC_COLLECT_SUCCESS = 4;
    public static int MSG_TOPIC_UNCOLLECT_SUCCESS = 5;

    public int msgType;

    public MessageModel(int msgType) {
        this.msgType = msgType;
    }
}
