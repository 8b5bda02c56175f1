package com.brarato.modules.login.bean

/** type 1: SMS code, 2: password */
data class LoginReq(val mobile: String, val code: String? = null, val password: String? = null, val type: Int)

/** One-click sign-in with the carrier's token */
data class OneClickLoginReq(val token: String, val type: Int = 4)

data class WxLoginReq(val code: String, val type: Int)

data class WxBind(val bind: Boolean, val session: String)
