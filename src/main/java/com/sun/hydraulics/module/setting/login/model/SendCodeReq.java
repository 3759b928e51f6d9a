/*
 * Retrofit GET to the base URL itself, with only service and mobile as query parameters.
 */
package com.sun.hydraulics.module.setting.login.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SendCodeReq {

    @GET(".")
    Call<SendCodeResp> get(@Query("service") String service, @Query("mobile") String mobile);
}
