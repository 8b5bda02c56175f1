package com.brarato.wxapi

import com.brarato.base.context.AppProvider
import com.brarato.utils.WXUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信授权登录：发出授权请求，WXEntryActivity 收到授权码后回调 callBack
 */
class WxLogin private constructor() {

    companion object {
        val instance by lazy { WxLogin() }
    }

    var callBack: ((String) -> Unit)? = null

    fun fetchCode(callback: (String) -> Unit) {
        callBack = callback
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "brarato_login"
        }
        WXAPIFactory.createWXAPI(AppProvider.context, WXUtils.APP_ID).sendReq(req)
    }
}
