/*
 * Retrofit endpoint for one page of articles: a GET on the base URL with service, page size, page
 * and language query parameters.
 */
package com.sun.hydraulics.module.news.net;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsReq {

    @GET(".")
    Call<NewsResp> get(@Query("service") String service, @Query("pagesize") int pagesize, @Query("page") int page, @Query("lang") String language);
}
