/*
 * Declares Retrofit suspend endpoints for login, token refresh and WeChat binding; each returns
 * the parsed response body.
 */
package com.brarato.modules.login.model

import com.brarato.modules.login.bean.LoginBindReq
import com.brarato.modules.login.bean.LoginReq
import com.brarato.modules.login.bean.OneClickLoginReq
import com.brarato.modules.login.bean.WxBind
import com.brarato.modules.login.bean.WxLoginReq
import com.brarato.modules.usercenter.service.TokenResponse
import com.brarato.service.entity.response.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LoginApi {

    @GET("commons/pms-user/{token}")
    suspend fun loginByToken(@Path("token") token: String): User

    /**
     * Four request types post to this same path and differ only in their body; each one yields a
     * User.
     */
    @POST("sys/multi/userLogin")
    suspend fun login(@Body loginReq: LoginReq): User

    @POST("sys/multi/userLogin")
    suspend fun loginAuth(@Body loginReq: OneClickLoginReq): User

    @POST("sys/multi/userLogin")
    suspend fun wxLogin(@Body loginReq: WxLoginReq): User

    @POST("sys/multi/userLogin")
    suspend fun wxBindLogin(@Body loginReq: LoginBindReq): User

    /**
     * Exchanges a code placed in the path for WxBind data.
     */
    @GET("sys/wxbind/{code}")
    suspend fun wxBind(@Path("code") code: String): WxBind

    @POST("sys/refresh_token")
    suspend fun refreshToken(): TokenResponse
}
