/*
 * Retrofit GET sent to the base URL itself, passing service, user id, topic id and language as
 * query parameters and parsing the body into TopicDetailResp.
 */
package com.sun.hydraulics.module.technology.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TopicDetailReq {

    @GET(".")
    Call<TopicDetailResp> get(@Query("service") String service,
                              @Query("uid") String uid,
                              @Query("id") String id,
                              @Query("lang") String lang);
}
