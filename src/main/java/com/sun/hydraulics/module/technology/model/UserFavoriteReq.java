/*
 * Retrofit GET sent to the base URL for one page of topic records tied to a user id, with service,
 * page, page size and language as query parameters, parsed into UserFavoriteResp.
 */
package com.sun.hydraulics.module.technology.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserFavoriteReq {

    @GET(".")
    Call<UserFavoriteResp> get(@Query("service") String service,
                               @Query("uid") String uid,
                               @Query("page") int page,
                               @Query("pagesize") int pagesize,
                               @Query("lang") String lang);
}
