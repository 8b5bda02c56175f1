package com.brarato.modules.usercenter.service

import com.brarato.common.UserData
import com.brarato.net.Net
import com.brarato.service.entity.response.User
import retrofit2.http.GET
import retrofit2.http.Query

data class TokenResponse(val access_token: String)

interface UserApi {

    @GET("sys/user/current")
    suspend fun currUser(): User

    /** The user's permission codes, employees and cities; with dicts, the dictionaries and config too. */
    @GET("sys/user/data")
    suspend fun userData(@Query("dicts") dicts: Boolean): UserData

    companion object {
        suspend fun reloadCurrUser(): User = Net.jsonRetrofit.create(UserApi::class.java).currUser()
    }
}
