package com.brarato.modules.login.model

/** The one-click SDK's result JSON */
data class PhoneAuthRes(val code: String?, val token: String?)
