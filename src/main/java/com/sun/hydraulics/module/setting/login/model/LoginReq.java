/*
 * Retrofit GET to the base URL itself, carrying service, username, password and devices as query
 * parameters, answered with a LoginResp.
 */
package com.sun.hydraulics.module.setting.login.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LoginReq {

    @GET(".")
    Call<LoginResp> get(@Query("service") String service, @Query("username") String username, @Query("password") String password, @Query("devices") String devices);
}
