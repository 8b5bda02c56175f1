/*
 * Stand-in for the one-click phone sign-in SDK (a carrier sign-in service, not served by any
 * registry). The page shows the sign-in button, the agreement box and the app's custom layout.
 * There is no carrier network here: a token request fails when its timeout runs out, or at once
 * when the sign-in button is pressed.
 */
package com.mobile.auth.gatewayauth

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout

class PhoneNumberAuthHelper private constructor(val listener: TokenResultListener) {

    companion object {
        const val SERVICE_TYPE_LOGIN = 2

        /** The helper last handed out, whose listener gets the token results */
        var last: PhoneNumberAuthHelper? = null
            private set

        fun getInstance(context: Context, listener: TokenResultListener) = PhoneNumberAuthHelper(listener).also { last = it }
    }

    private var uiConfig: AuthUIConfig? = null
    private var xmlConfig: AuthRegisterXmlConfig? = null
    private var clickListener: AuthUIControlClickListener? = null
    private var page: Dialog? = null
    private val handler = Handler(Looper.getMainLooper())
    private val noNetwork = Runnable {
        listener.onTokenFailed("""{"code":"600008","msg":"移动网络未开启"}""")
    }

    fun checkEnvAvailable(type: Int) {}
    fun setAuthSDKInfo(key: String) {}
    fun setAuthUIConfig(config: AuthUIConfig) {
        uiConfig = config
    }

    fun removeAuthRegisterViewConfig() {}
    fun removeAuthRegisterXmlConfig() {
        xmlConfig = null
    }

    fun addAuthRegisterXmlConfig(config: AuthRegisterXmlConfig) {
        xmlConfig = config
    }

    fun setUIClickListener(listener: AuthUIControlClickListener) {
        clickListener = listener
    }

    fun getLoginToken(context: Context, timeout: Int) {
        val values = uiConfig?.values.orEmpty()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                text = values["logBtnText"] as? String
                setOnClickListener { handler.removeCallbacks(noNetwork); noNetwork.run() }
            })
            addView(CheckBox(context).apply {
                isChecked = values["privacyState"] == true
                setTextColor(Color.WHITE)
                text = "同意${values["appPrivacyOne"] ?: ""}${values["appPrivacyTwo"] ?: ""}"
                setOnCheckedChangeListener { _, checked -> clickListener?.onClick("700003", context, """{"isChecked":$checked}""") }
            })
            xmlConfig?.let {
                val custom = LayoutInflater.from(context).inflate(it.layout, this, false)
                addView(custom)
                it.delegate.rootView = custom
                it.delegate.onViewCreated(custom)
            }
        }
        page = Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen).apply {
            setContentView(content)
            show()
        }
        handler.postDelayed(noNetwork, timeout.toLong())
    }

    fun quitLoginPage() {
        handler.removeCallbacks(noNetwork)
        page?.dismiss()
        page = null
    }

    fun hideLoginLoading() {}
}
