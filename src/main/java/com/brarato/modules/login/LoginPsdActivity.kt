/*
 * Password sign-in: the login button sends the typed phone and password as LoginReq type 2 through
 * signIn, which shows loading and routes the user on success.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.onClick
import com.brarato.modules.login.bean.LoginReq

/** 手机号 + 密码登录 */
class LoginPsdActivity : BaseActivity() {

    override fun buildView(): View = layoutInflater.inflate(R.layout.activity_login_psd, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val phone = findViewById<EditText>(R.id.edit_phone)
        val password = findViewById<EditText>(R.id.edit_pwd)
        findViewById<View>(R.id.btn_login).onClick {
            signIn { login(LoginReq(phone.text.toString(), password = password.text.toString(), type = 2)) }
        }
    }
}
