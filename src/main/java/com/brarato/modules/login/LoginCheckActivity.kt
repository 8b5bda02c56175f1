/*
 * SMS-code sign-in for the number passed as the "phoneNum" extra. It shows the number and sends
 * LoginReq type 1 with the typed code through signIn.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.getString
import com.brarato.ext.onClick
import com.brarato.modules.login.bean.LoginReq

/** 输入短信验证码登录 */
class LoginCheckActivity : BaseActivity() {

    override fun buildView(): View = layoutInflater.inflate(R.layout.activity_login_check, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields an empty number, which is still shown and sent.
        val phone = intent.getString("phoneNum", "")
        findViewById<TextView>(R.id.txt_phone).text = "验证码已发送至 $phone"
        val code = findViewById<EditText>(R.id.edit_code)
        findViewById<View>(R.id.btn_login).onClick {
            signIn { login(LoginReq(phone, code = code.text.toString(), type = 1)) }
        }
    }
}
