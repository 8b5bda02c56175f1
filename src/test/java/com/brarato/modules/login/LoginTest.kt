package com.brarato.modules.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.brarato.AppTest
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.utils.prefFile
import com.brarato.modules.login.model.LoginModel
import com.brarato.service.entity.response.User
import com.brarato.web.WebActivity
import com.brarato.wxapi.WXEntryActivity
import com.brarato.wxapi.WxLogin
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import faraday.activity.FlutterContainerActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

class LoginTest : AppTest() {

    private fun registerMode() = prefFile("brarato_configs").edit().putBoolean("isTapLogin", false).commit()

    private fun LoginActivity.view(id: Int): View = findViewById(id)

    private fun agreedLogin(): LoginActivity = start<LoginActivity>().apply { view(R.id.privacy_check).performClick() }

    @Test
    fun oneClickPageShowsCustomLayoutThenFallsBackToSmsSignInWithTip() {
        WxLogin.instance.callBack = null
        start<PrimaryLoginActivity>()
        val page = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_bottom).visibility)
        assertEquals("微信登录", page.findViewById<TextView>(R.id.txt_login_by_wx).text)
        assertEquals("验证码登录", page.findViewById<TextView>(R.id.txt_login_by_phone).text)
        page.findViewById<View>(R.id.btn_login_by_wx).performClick()
        assertEquals("请同意用户协议", toast())
        assertNull(WxLogin.instance.callBack)
        (page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1).let { (it as CheckBox).isChecked = true }
        page.findViewById<View>(R.id.btn_login_by_wx).performClick()
        assertNotNull(WxLogin.instance.callBack)

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertFalse(page.isShowing)
        assertEquals("一键登录失败，请使用验证码登录", toast())
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun codeButtonOnOneClickPageOpensSmsSignInWithoutTip() {
        val activity = start<PrimaryLoginActivity>()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_login_by_phone).performClick()
        assertNull(toast())
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun oneClickTokenSignsIn() {
        start<PrimaryLoginActivity>()
        PhoneNumberAuthHelper.last!!.listener.onTokenSuccess("""{"code":"600000","token":"carrier-token-zhang"}""")
        waitForStarted(MainActivity::class.java)
        assertEquals("13800138000", UserCache.userPhone)
    }

    @Test
    fun smsScreenChecksInputBeforeAskingForPictureCode() {
        val activity = start<LoginActivity>()
        assertEquals("快捷登录", (activity.view(R.id.txt_title) as TextView).text)
        val input = activity.view(R.id.login_input) as EditText
        activity.view(R.id.login_check_code_btn).performClick()
        assertEquals("请输入手机号", toast())
        input.setText("13800138000")
        assertEquals("138 0013 8000", input.text.toString())
        activity.view(R.id.login_check_code_btn).performClick()
        assertTrue(shadowOf(alert()).message.contains(activity.getString(R.string.app_name)))
        activity.view(R.id.privacy_check).performClick()
        input.setText("12345678901")
        activity.view(R.id.login_check_code_btn).performClick()
        assertEquals("无效的手机号", toast())
    }

    @Test
    fun registerModeRetitlesScreen() {
        registerMode()
        val activity = start<LoginActivity>()
        assertEquals("快捷注册", (activity.view(R.id.txt_title) as TextView).text)
        assertEquals(View.GONE, activity.view(R.id.login_pwd_btn).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.txt_register_tip).visibility)
    }

    @Test
    fun pictureCodeSendsSmsThenOpensCodeScreen() {
        val activity = agreedLogin()
        (activity.view(R.id.login_input) as EditText).setText("13800138000")
        activity.view(R.id.login_check_code_btn).performClick()
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.img_code) != null }
        waitFor { server.picCodes.containsKey("13800138000") }
        dialog.findViewById<EditText>(R.id.edit_code).setText("0000")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitForToast("图形验证码错误")
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.img_code).performClick()
        waitFor { server.picCodes.containsKey("13800138000") }
        dialog.findViewById<EditText>(R.id.edit_code).setText(server.picCodes["13800138000"])
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("13800138000", waitForStarted(LoginCheckActivity::class.java).getStringExtra("phoneNum"))
        assertTrue(server.smsCodes.containsKey("13800138000"))
    }

    @Test
    fun smsCodeSignsInAndWrongCodeShowsServerMessage() {
        val intent = Intent(app, LoginCheckActivity::class.java).putExtra("phoneNum", "13800138000")
        val activity = start<LoginCheckActivity>(intent)
        val code = activity.findViewById<EditText>(R.id.edit_code)
        code.setText("000000")
        activity.findViewById<View>(R.id.btn_login).performClick()
        waitForToast("短信验证码错误")
        code.setText(smsCode("13800138000"))
        activity.findViewById<View>(R.id.btn_login).performClick()
        waitForStarted(MainActivity::class.java)
        assertTrue(activity.isFinishing)
        assertEquals("张三", UserCache.userName)
        assertEquals(1, UserCache.userId)
        assertTrue(UserCache.getToken() in server.tokens)
        assertTrue(prefFile("brarato_configs").all.any { it.key.startsWith("Yxr_lock_") && it.value == 5 })
    }

    @Test
    fun signInRoutesByActivityFlag() {
        val activity = start<LoginActivity>()
        fun route(flag: Int, phone: String = "13900139000") = LoginModel().onLoginSuccess(activity, User(id = 7, mobilePhone = phone, activityFlag = flag, access_token = "t"))
        route(0)
        assertEquals("该手机号未注册", toast())
        route(1000)
        assertEquals("该手机号未注册", toast())
        assertNull(nextStarted())

        registerMode()
        route(1)
        assertEquals("该手机号已注册", toast())
        route(0)
        val waiting = nextStarted()!!
        assertEquals(RegisterWaitingActivity::class.java.name, waiting.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, waiting.flags)
        route(1000)
        val page = nextStarted()!!
        assertEquals(FlutterContainerActivity::class.java.name, page.component!!.className)
        assertEquals("RegisterInfoPage", page.getStringExtra("route"))
        assertEquals(hashMapOf("id" to 7, "phone" to "13900139000"), page.getSerializableExtra("arguments"))
        route(1, "18888888888")
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(UserCache.isDemo)
    }

    @Test
    fun passwordSignIn() {
        val login = start<LoginActivity>()
        login.view(R.id.login_pwd_btn).performClick()
        assertTrue(login.isFinishing)
        val activity = start<LoginPsdActivity>(nextStarted())
        activity.findViewById<EditText>(R.id.edit_phone).setText("13800138000")
        activity.findViewById<EditText>(R.id.edit_pwd).setText("pass1234")
        activity.findViewById<View>(R.id.btn_login).performClick()
        waitForStarted(MainActivity::class.java)
    }

    @Test
    fun weChatEntryHandsCodeBackOnlyOnSuccess() {
        var code: String? = null
        WxLogin.instance.fetchCode { code = it }
        val failed = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        failed.onResp(SendAuth.Resp().apply { errCode = -2 })
        assertNull(code)
        assertTrue(failed.isFinishing)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = 0; this.code = "wx-code" })
        assertEquals("wx-code", code)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun weChatSignInOpensBindingForUnboundAccount() {
        agreedLogin().view(R.id.btn_login_by_wx).performClick()
        WxLogin.instance.callBack!!("wx-openid-new")
        val binding = waitForStarted(BindingActivity::class.java)
        assertTrue(binding.getStringExtra("session") in server.sessions)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, binding.flags)

        agreedLogin().view(R.id.btn_login_by_wx).performClick()
        WxLogin.instance.callBack!!("wx-openid-zhang")
        waitForStarted(MainActivity::class.java)
    }

    @Test
    fun weChatInRegisterModeChecksBinding() {
        registerMode()
        agreedLogin().view(R.id.btn_login_by_wx).performClick()
        WxLogin.instance.callBack!!("wx-openid-zhang")
        waitForToast("该微信已注册")
        WxLogin.instance.callBack!!("wx-openid-new")
        waitForStarted(BindingActivity::class.java)
    }

    @Test
    fun bindingSignsInWithPhoneCodeAndSessionAfterWrongCode() {
        val session = server.sessions.let { sessions -> "s1".also { sessions[it] = "wx-openid-li" } }
        val activity = start<BindingActivity>(Intent(app, BindingActivity::class.java).putExtra("session", session))
        activity.findViewById<EditText>(R.id.edit_phone).setText("13800138000")
        activity.findViewById<View>(R.id.btn_send_code).performClick()
        val dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.img_code) != null }
        waitFor { server.picCodes.containsKey("13800138000") }
        dialog.findViewById<EditText>(R.id.edit_code).setText(server.picCodes["13800138000"])
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { server.smsCodes.containsKey("13800138000") }
        val code = activity.findViewById<EditText>(R.id.edit_code)
        code.setText("000000")
        activity.findViewById<View>(R.id.btn_bind).performClick()
        waitForToast("短信验证码错误")
        code.setText(server.smsCodes["13800138000"])
        activity.findViewById<View>(R.id.btn_bind).performClick()
        waitForStarted(MainActivity::class.java)
        assertEquals("13800138000", UserCache.userPhone)
    }

    @Test
    fun waitingScreenTriesDemoAccountKeepingToken() {
        val pending = signedIn("13600136000")
        val activity = start<RegisterWaitingActivity>()
        activity.findViewById<View>(R.id.btn_demo).performClick()
        waitForStarted(MainActivity::class.java)
        assertEquals(pending.access_token, UserTempCache.getToken())
        assertTrue(UserCache.isDemo)
    }

    @Test
    fun privacyLinksBoxAndBackButton() {
        val activity = start<LoginActivity>()
        val text = activity.view(R.id.privacy_text) as TextView
        val spans = (text.text as android.text.Spanned).getSpans(0, text.text.length, android.text.style.ClickableSpan::class.java)
        spans.forEach { it.onClick(text) }
        val urls = listOf(nextStarted()!!, nextStarted()!!).map { assertEquals(WebActivity::class.java.name, it.component!!.className); it.dataString!! }
        assertTrue(urls.any { "about-privacy" in it } && urls.any { "about-service" in it })
        activity.view(R.id.privacy_check).performClick()
        assertEquals(R.drawable.ic_check_true, shadowOf((activity.view(R.id.privacy_check) as android.widget.ImageView).drawable).createdFromResId)
        activity.view(R.id.back_btn).performClick()
        assertTrue(activity.isFinishing)
    }
}
