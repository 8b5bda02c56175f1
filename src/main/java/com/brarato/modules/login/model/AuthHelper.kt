/*
 * Runs one-tap phone-number login through the gateway auth SDK and reports the result to one
 * callback. init stores the button text and the callback, resets the SDK page and its registered
 * views, applies the UI and the custom layout, then asks for a login token. The SDK answers
 * through onTokenSuccess or onTokenFailed on this same object, because it was passed in as the
 * listener when phoneAuthHelper was first read. Both paths clear callback after calling it, so
 * each init delivers at most one result. The agreement checkbox state arrives through click events
 * into isChecked, and the WeChat button in the custom layout checks it first.
 */
package com.brarato.modules.login.model

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.brarato.R
import com.brarato.base.context.CTX
import com.brarato.base.utils.ext.dp
import com.brarato.base.utils.ext.wrapContent
import com.brarato.base.utils.toast
import com.brarato.ext.aboutServiceUrl
import com.brarato.ext.onClick
import com.brarato.ext.privacyUrl
import com.brarato.ext.toJsonObject

class AuthHelper(private val context: Context) : TokenResultListener {

    /**
     * Created on first use with this object as the token listener, and reused for every later
     * call.
     */
    private val phoneAuthHelper: PhoneNumberAuthHelper? by lazy {
        PhoneNumberAuthHelper.getInstance(context, this)
    }
    /**
     * Set only by setWxLoginCall, and called only from the WeChat button once the agreement is
     * checked.
     */
    private var wxLoginCallback: (() -> Unit)? = null

    //是否同意了协议
    private var isChecked = false
    private val key = "YOUR_AUTH_SDK_KEY"

    /**
     * Closes the page, hides loading and passes null with showTip; clearing callback afterwards
     * stops a later SDK result from reaching the same caller.
     */
    private fun onFail(showTip: Boolean) {
        phoneAuthHelper?.quitLoginPage()
        phoneAuthHelper?.hideLoginLoading()
        callback?.invoke(null, showTip)
        callback = null
    }

    private var callback: ((String?, Boolean) -> Unit)? = null
    private var txt = "登录"
    private var showBottom = true

    /**
     * txt must be assigned before buildView and buildXmlConfig run, because both read it for their
     * labels.
     */
    fun init(txt: String, showBottom: Boolean, callback: (String?, Boolean) -> Unit) {
        this.txt = txt
        this.showBottom = showBottom
        this.callback = callback
        phoneAuthHelper?.apply {
            quitLoginPage()
            checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN)
            setAuthSDKInfo(key)
            setAuthUIConfig(buildView())
            // Old registrations are removed before the layout is added, so calling init again
            // leaves one custom layout registered.
            removeAuthRegisterViewConfig()
            removeAuthRegisterXmlConfig()
            addAuthRegisterXmlConfig(buildXmlConfig())
            // Only two click codes are handled; code 700003 carries JSON whose isChecked field
            // replaces the stored agreement state, so data must be non-null then.
            setUIClickListener { code, _, data ->
                if (code == "700000")
                {
                    quitLoginPage()
                    hideLoginLoading()
                }
                if (code == "700003")//选择同意用户协议
                    isChecked = data!!.toJsonObject().get("isChecked").asBoolean
            }
        }
        // The result arrives later in onTokenSuccess or onTokenFailed; 10000 is the timeout handed
        // to the SDK.
        phoneAuthHelper?.getLoginToken(context, 10000)
    }

    fun setWxLoginCall(callback: () -> Unit) {
        this.wxLoginCallback = callback
    }

    /**
     * The offsets keep items apart: the 124-high logo at 120 ends at 244, above the number at 250,
     * and the 49-high button at 314 ends at 363, above the privacy line at 390. Privacy starts
     * unchecked, matching isChecked.
     */
    private fun buildView(): AuthUIConfig = AuthUIConfig.Builder()
        .setLogBtnText(txt)
        .setStatusBarHidden(true)
        .setNavReturnImgPath("icon_white_back")
        .setLogBtnBackgroundPath("bg_login_btn")
        .setLogBtnTextColor(Color.WHITE)
        .setLogBtnTextSizeDp(16)
        .setLogoImgPath("ic_login_mianmi")
        .setNavColor(Color.TRANSPARENT)
        .setNavText("")
        .setNavTextSizeDp(18)
        .setNavTextColor(Color.WHITE)
        .setLogoHeight(124)
        .setLogoWidth(124)
        .setNumberSizeDp(26)
        .setNumberColor(Color.WHITE)
        .setSloganHidden(true)
        .setLogoOffsetY(120)
        .setNumFieldOffsetY(250)
        .setLogBtnOffsetY(314)
        .setSwitchAccText(String.format("本机免密%s", txt))
        .setSwitchAccTextSizeDp(26)
        .setSwitchOffsetY(52)
        .setSwitchAccTextColor(Color.WHITE)
        .setVendorPrivacyPrefix("《")
        .setVendorPrivacySuffix("》")
        .setAppPrivacyOne("《隐私政策》", privacy())
        .setAppPrivacyTwo("《用户协议》", aboutService())
        .setAppPrivacyColor(Color.parseColor("#66FFFFFF"), Color.WHITE)
        .setPrivacyState(false)
        .setPrivacyOffsetY(390)
        .setCheckboxHidden(false)
        .setProtocolGravity(Gravity.CENTER_HORIZONTAL)
        .setUncheckedImgPath("ic_check_false")
        .setCheckedImgPath("ic_check_true")
        .setLogBtnHeight(49)
        .setPrivacyTextSize(13)
        .create()

    private fun buildConfig(): AuthRegisterViewConfig {
        return AuthRegisterViewConfig.Builder()
            .setView(initDynamicView())
            .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
            .setCustomInterface { onFail(false) }
            .build()
    }

    /**
     * The custom layout hides the bottom row, and both labels put txt after a fixed prefix.
     */
    private fun buildXmlConfig(): AuthRegisterXmlConfig = AuthRegisterXmlConfig.Builder()
        .setLayout(R.layout.custom_auth_login, object : AbstractPnsViewDelegate() {
            override fun onViewCreated(view: View) {
                findViewById(R.id.ll_bottom).visibility = View.GONE
                (findViewById(R.id.txt_login_by_wx) as TextView).text = "微信$txt"
                (findViewById(R.id.txt_login_by_phone) as TextView).text = "验证码$txt"
                // Choosing code login ends the one-tap flow quietly, so the caller receives null
                // with no tip.
                findViewById(R.id.btn_login_by_phone).onClick { onFail(false) }
                findViewById(R.id.btn_login_by_wx).onClick {
                    // isChecked changes only through click code 700003, so the WeChat path stays
                    // blocked until the checkbox is ticked.
                    if (!isChecked) {
                        toast("请同意用户协议")
                        return@onClick
                    }
                    wxLoginCallback?.invoke()
                }
            }
        })
        .build()

    //获取隐私策略的链接地址
    private fun privacy(): String {
        return privacyUrl()
    }

    //获取用户协议的链接地址
    private fun aboutService(): String {
        return aboutServiceUrl()
    }

    //动态自定义控件的样式，大小，位置等
    private fun initDynamicView(): TextView {
        return TextView(context).also { btn ->
            val layoutParams = RelativeLayout.LayoutParams(
                wrapContent(),
                wrapContent()
            )
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            layoutParams.setMargins(0, 390.dp, 0, 0)
            btn.text = String.format("其他号码%s", txt)
            btn.setTextColor(Color.WHITE)
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            btn.layoutParams = layoutParams
        }
    }

    /**
     * Any failure to read the top activity gives an empty name, which never matches the check in
     * onTokenFailed.
     */
    private val stackTopName: String
        get() = try {
            CTX.stackTop().localClassName
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    override fun onTokenFailed(result: String?) {
        // On the primary login screen, a failure is reported without a tip.
        if (stackTopName == "ui.activity.login.PrimaryLoginActivity") {
            onFail(false)
            return
        }
        // A null result is ignored. An unparsable one fails with a tip. A parsed one fails only
        // when its code differs from 700000; otherwise callback is kept for a later result.
        result?.apply {
            val res = parseResult(this) ?: return onFail(true)

            if (res.code != "700000") {
                onFail(true)
            }
        }
    }

    override fun onTokenSuccess(result: String?) {
        // A result that is null, unparsable or has no token is ignored and leaves callback in
        // place; a token hides loading and is delivered once.
        result?.apply {
            val res = parseResult(this)
                ?: return
            val token = res.token
            token ?: return
            phoneAuthHelper?.hideLoginLoading()
            callback?.invoke(token, false)
            callback = null
        }
    }

    /**
     * Any Gson exception becomes null, so callers treat a malformed result the same as a missing
     * one.
     */
    private fun parseResult(resultString: String): PhoneAuthRes? {
        return try {
            Gson().fromJson(resultString, PhoneAuthRes::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
