/*
 * Entry sign-in screen driven by AuthHelper. A token from its callback signs in with
 * OneClickLoginReq, wx login fetches a code and signs in with type 3, and a null token moves the
 * user to LoginActivity.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.view.View
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.ext.push
import com.brarato.modules.login.bean.OneClickLoginReq
import com.brarato.modules.login.bean.WxLoginReq
import com.brarato.modules.login.model.AuthHelper
import com.brarato.net.Environment
import com.brarato.wxapi.WxLogin

/**
 * 启动页：本机号码一键登录，失败或选择验证码登录时进入 LoginActivity
 */
class PrimaryLoginActivity : BaseActivity() {

    override fun buildView(): View = layoutInflater.inflate(R.layout.activity_primary_login, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Long-pressing the app name opens the server address editor.
        Environment.showPicker(findViewById(R.id.txt_app_name))
        AuthHelper(this).apply {
            setWxLoginCall {
                WxLogin.instance.fetchCode { code -> signIn { wxLogin(WxLoginReq(code, 3)) } }
            }
            init("登录", true) { token, showTip ->
                if (token != null) {
                    signIn { loginAuth(OneClickLoginReq(token)) }
                } else {
                    // The toast appears only when showTip is set; either way, this screen closes
                    // after LoginActivity starts.
                    if (showTip) toast("一键登录失败，请使用验证码登录")
                    push<LoginActivity>()
                    finish()
                }
            }
        }
    }
}
