/*
 * User details read from the userinfo object when login or registration reports status 1.
 */
package com.sun.hydraulics.module.setting.login.model;

public class UserInfo {
    public String username;
    public String user_id;
    public String country;
}
