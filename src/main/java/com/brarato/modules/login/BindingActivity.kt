/*
 * Binds a phone number to a wx session. The send-code button opens PicCodeDialog with the typed
 * number and then focuses the code field. The bind button signs in through wxBindLogin.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.modules.login.bean.LoginBindReq
import com.brarato.ui.widget.PicCodeDialog

/** 微信绑定手机号：手机号 + 短信验证码 + 微信 session 登录 */
class BindingActivity : BaseActivity() {

    override fun buildView(): View = layoutInflater.inflate(R.layout.activity_binding, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The session comes from the starting intent; without it, an empty session is sent.
        val session = intent.getString("session", "")
        val phone = findViewById<EditText>(R.id.edit_phone)
        val code = findViewById<EditText>(R.id.edit_code)
        findViewById<View>(R.id.btn_send_code).onClick {
            PicCodeDialog(this, phone.text.toString()).toLogin { code.requestFocus() }
        }
        findViewById<View>(R.id.btn_bind).onClick {
            signIn { wxBindLogin(LoginBindReq(phone.text.toString(), code.text.toString(), session, 5)) }
        }
    }
}
