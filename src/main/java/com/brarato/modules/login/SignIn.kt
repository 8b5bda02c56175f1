package com.brarato.modules.login

import com.brarato.base.ui.BaseActivity
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.service.entity.response.User

/** Signs in through the server with the call, then routes the user as LoginModel says. */
fun BaseActivity.signIn(call: suspend LoginApi.() -> User) = loading {
    LoginModel().onLoginSuccess(this@signIn, Net.jsonRetrofit.create(LoginApi::class.java).call())
}
