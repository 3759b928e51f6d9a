/*
 * Detail response whose data field wraps a TopicIndexModel in BaseObjectModel, alongside the
 * fields inherited from BaseResp.
 */
package com.sun.hydraulics.module.technology.model;

import com.sun.hydraulics.http.BaseObjectModel;
import com.sun.hydraulics.http.BaseResp;

public class TopicDetailResp extends BaseResp {

    public BaseObjectModel<TopicIndexModel> data;
}
