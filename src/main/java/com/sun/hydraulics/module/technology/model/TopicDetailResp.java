package com.sun.hydraulics.module.technology.model;

import com.sun.hydraulics.http.BaseModel_1;
import com.sun.hydraulics.http.BaseResp;

public class TopicDetailResp extends BaseResp {

    public BaseModel_1<TopicIndexModel> data;
}
