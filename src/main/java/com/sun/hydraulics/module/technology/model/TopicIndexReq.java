/*
 * Retrofit GET sent to the base URL for one page of topics, with service, user id, page, page size
 * and language as query parameters, parsed into TopicIndexResp; TechViewModel calls it with
 * service App.Topic.Index.
 */
package com.sun.hydraulics.module.technology.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TopicIndexReq {

    @GET(".")
    Call<TopicIndexResp> get(@Query("service") String service,
                             @Query("uid") String uid,
                             @Query("page") int page,
                             @Query("pagesize") int pagesize,
                             @Query("lang") String lang);
}
