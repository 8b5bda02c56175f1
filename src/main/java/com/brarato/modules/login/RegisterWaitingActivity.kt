/*
 * Waiting screen whose demo button saves the current token to UserTempCache, then signs in with
 * the fixed demo number as SMS type 1, without a code.
 */
package com.brarato.modules.login

import android.os.Bundle
import android.view.View
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.onClick
import com.brarato.modules.login.bean.LoginReq

/**
 * 注册审核中。可先体验演示账号：当前 token 暂存在 UserTempCache，退出演示时恢复
 */
class RegisterWaitingActivity : BaseActivity() {

    override fun buildView(): View = layoutInflater.inflate(R.layout.activity_register_waiting, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btn_demo).onClick {
            // Saved before signIn starts, while UserCache still holds this session's token.
            UserTempCache.saveToken(UserCache.getToken())
            signIn { login(LoginReq("18888888888", type = 1)) }
        }
    }
}
