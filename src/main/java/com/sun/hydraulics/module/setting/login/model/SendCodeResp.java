package com.sun.hydraulics.module.setting.login.model;

import com.sun.hydraulics.http.BaseModel_1;
import com.sun.hydraulics.http.BaseResp;

public class SendCodeResp extends BaseResp {
    public BaseModel_1<String> data;
}
