/*
 * Receives the outcome of a WeChat sign-in: handleIntent parses the intent that launched this
 * activity and calls back onResp or onReq on it. onResp pulls an authorization code only from a
 * successful SendAuth response, and onGetCode passes a non-null code to the callback held by
 * WxLogin.instance, then closes the activity.
 */
package com.brarato.wxapi

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 8.0 上不锁定方向
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The SDK reads the launching intent and dispatches the result synchronously to this
        // handler.
        WXAPIFactory.createWXAPI(this, "", false).handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // Only a successful sign-in response is cast to SendAuth.Resp and yields a code; every
        // other response passes null.
        onGetCode(if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK && resp.type == ConstantsAPI.COMMAND_SENDAUTH) (resp as SendAuth.Resp).code else null)
    }

    override fun onReq(req: BaseReq?) {

    }

    /**
     *  获取到code 回调给接收类
     */
    private fun onGetCode(code: String?) {
        // apply runs only on a non-null code, so WxLogin's callback never receives null.
        code?.apply {
            // 回调给接收类
            WxLogin.instance.callBack?.invoke(code)
        }
        // Finishing happens on every response, so a cancelled or failed sign-in also closes this
        // screen without invoking the callback.
        this.finish()
    }

}
