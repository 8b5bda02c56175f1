/*
 * Routes the app after a login response and stores the user in UserCache. onLoginSuccess picks a
 * screen from the tap-login preference, user.id and activityFlag. It calls saveUser before opening
 * the registration screens or the main screen. saveUser writes the session fields and resets the
 * lock counter for that user.
 */
package com.brarato.modules.login.model

import android.content.Intent
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.cache.pref
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.toast
import com.brarato.common.UserManager
import com.brarato.ext.clearTask
import com.brarato.ext.fillArgs
import com.brarato.ext.newTask
import com.brarato.ext.push
import com.brarato.modules.login.BindingActivity
import com.brarato.modules.login.RegisterWaitingActivity
import com.brarato.modules.message.utils.MediaPlayerRawUtils
import com.brarato.service.entity.response.User
import faraday.pushFlutter
import unnamed.FlutterRoute

class LoginModel {

    companion object {
        const val ACTION_LOGIN = 0
        const val ACTION_RESET_PASSWORD = 1
        const val ACTION_BINDING_PHONE = 2
        const val KEY_ACTION = "action"
    }

    /**
     * The key is built from UserCache.userPhone and companyId when a LoginModel is constructed, so
     * each instance stays bound to the user of that moment; an unset value reads as 0.
     */
    private var lockPhoneCount: Int by pref("brarato_configs", "Yxr_lock_${UserCache.userPhone}_${UserCache.companyId}", 0)

    fun onLoginSuccess(activity: BaseActivity, user: User?) {
        val isTapLogin by pref(true)
        if (user == null) return
        // Under tap login, an id of -1 opens binding with the session on a cleared task before any
        // flag is read.
        if (isTapLogin && user.id == -1) {
            activity.push(
                    Intent(activity, BindingActivity::class.java).fillArgs("session" to user.session).clearTask().newTask()
            )
            return
        }
        // The demo number skips saving activityFlag to the temporary cache, and for flags 1 and 2
        // it also skips the already-registered check.
        val isDemo = user.mobilePhone == "18888888888"
        if (!isDemo) UserTempCache.saveActivityFlag(user.activityFlag)
        // Flags other than 0, 1, 2 and 1000 do nothing after this point.
        when (user.activityFlag) {
            0 -> {
                //未注册
                if (isTapLogin) {
                    toast("该手机号未注册")
                    return
                }
                // The temporary token is cleared before the user is saved for the waiting screen.
                UserTempCache.clearToken()
                saveUser(user)
                activity.push(Intent(activity, RegisterWaitingActivity::class.java).fillArgs().clearTask().newTask())
            }
            1, 2 -> {
                if (!isTapLogin && !isDemo) {
                    toast("该手机号已注册")
                    return
                }
                //已注册
                saveUser(user)
                // saveUser runs first, so UserCache already holds the new session when requests
                // are refreshed and the main screen opens.
                UserManager.refreshRequests()
                MainActivity.open(activity)
                activity.finish()
                MediaPlayerRawUtils.start(activity, R.raw.notification_login)
            }
            1000 -> {
                if (isTapLogin) {
                    toast("该手机号未注册")
                    return
                }
                saveUser(user)
                // A missing phone is sent as an empty string.
                activity.pushFlutter(FlutterRoute.RegisterInfoPage(user.id, user.mobilePhone
                        ?: ""))
            }
        }
    }

    fun saveUser(user: User) {
        UserCache.saveToken(user.access_token)
        UserCache.userId = user.id
        UserCache.companyId = user.companyId
        UserCache.employeeId = user.employeeId
        UserCache.superFlag = user.superflag
        UserCache.photo = user.photoFull
        // isDemo compares against the same fixed number as onLoginSuccess.
        UserCache.isDemo = user.mobilePhone == "18888888888"

        UserCache.userName = user.userName
        UserCache.userPhone = user.mobilePhone
        // Resets the counter of the user just saved: a model made now builds its key from them.
        LoginModel().lockPhoneCount = 5
    }
}
