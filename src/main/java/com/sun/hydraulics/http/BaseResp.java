/*
 * Plain response holder carrying a numeric result code and a message text.
 */
package com.sun.hydraulics.http;

public class BaseResp {
    public int ret;
    public String msg;
}
