/*
 * Password-login reply: inherited ret and msg plus a payload with a status and a UserInfo, which
 * LoginServer fills by hand.
 */
package com.sun.hydraulics.module.setting.login.model;

import com.sun.hydraulics.http.BaseObjectModel;
import com.sun.hydraulics.http.BaseResp;

public class LoginResp extends BaseResp {
    public BaseObjectModel<UserInfo> data;
}
