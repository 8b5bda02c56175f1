/*
 * Holds the phone, code, session and type sent when logging in to bind an account.
 */
package com.brarato.modules.login.bean

data class LoginBindReq(val mobile: String, val code: String, val session: String, val type: Int)
