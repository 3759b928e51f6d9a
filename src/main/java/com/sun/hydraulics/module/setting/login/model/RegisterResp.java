package com.sun.hydraulics.module.setting.login.model;

import com.sun.hydraulics.http.BaseModel_1;
import com.sun.hydraulics.http.BaseResp;

public class RegisterResp extends BaseResp {
    public BaseModel_1<UserInfo> data;
}
