/*
 * Retrofit GET to the base URL itself, sending service, mobile and code as query parameters.
 */
package com.sun.hydraulics.module.setting.login.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CodeLoginReq {

    @GET(".")
    Call<CodeLoginResp> get(@Query("service") String service, @Query("mobile") String mobile, @Query("code") String code);
}
