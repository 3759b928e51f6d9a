/*
 * Paged topic response; data wraps TopicIndexModel entries in BaseModel, whose status and data
 * list TechViewModel reads.
 */
package com.sun.hydraulics.module.technology.model;

import com.sun.hydraulics.http.BaseModel;
import com.sun.hydraulics.http.BaseResp;

public class TopicIndexResp extends BaseResp {

    public BaseModel<TopicIndexModel> data;
}
