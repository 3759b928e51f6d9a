/*
 * Response envelope for the page request. The inner data of data is passed to the list listener.
 */
package com.sun.hydraulics.module.news.net;

import com.sun.hydraulics.http.BaseModel;
import com.sun.hydraulics.http.BaseResp;
import com.sun.hydraulics.module.news.model.NewsModel;

public class NewsResp extends BaseResp {
    public BaseModel<NewsModel> data;
}
