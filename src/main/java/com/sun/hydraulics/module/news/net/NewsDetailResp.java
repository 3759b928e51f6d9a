/*
 * Response envelope for the detail request. The article itself sits in data's inner data field.
 */
package com.sun.hydraulics.module.news.net;

import com.sun.hydraulics.http.BaseObjectModel;
import com.sun.hydraulics.http.BaseResp;
import com.sun.hydraulics.module.news.model.NewsModel;

public class NewsDetailResp extends BaseResp {
    public BaseObjectModel<NewsModel> data;
}
