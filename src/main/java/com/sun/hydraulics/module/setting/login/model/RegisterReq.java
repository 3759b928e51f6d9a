/*
 * Retrofit GET to the base URL itself, with service, username, password, repassword and country as
 * query parameters, answered with a RegisterResp.
 */
package com.sun.hydraulics.module.setting.login.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RegisterReq {

    @GET(".")
    Call<RegisterResp> get(@Query("service") String service, @Query("username") String username, @Query("password") String password, @Query("repassword") String repassword, @Query("country") String country);
}
