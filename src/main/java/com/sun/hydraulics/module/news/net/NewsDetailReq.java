/*
 * Retrofit endpoint for one article: a GET on the base URL with service, id and lang query
 * parameters.
 */
package com.sun.hydraulics.module.news.net;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsDetailReq {
    @GET(".")
    Call<NewsDetailResp> get(@Query("service") String service, @Query("id") String id, @Query("lang") String lang);
}
