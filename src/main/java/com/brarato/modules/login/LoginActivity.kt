/*
 * Runs the quick login or register screen, with the mode picked by isTapLogin: login mode shows
 * the password-login button, and register mode shows the register tip instead. The phone path goes
 * from onCheckCodeClick through showPicDialog, which opens PicCodeDialog and, once it succeeds,
 * pushes LoginCheckActivity with the cleaned number. The WeChat path fetches an authorization code
 * and hands it to getAccessToken, which either logs in or checks the bind state. The shared agree
 * flag, toggled in setPrivacyPolicy, must be true before either path goes ahead.
 */
package com.brarato.modules.login

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.brarato.R
import com.brarato.base.cache.pref
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.KeyBoardUtils
import com.brarato.base.utils.PhoneJudgeUtils
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.utils.ext.showError
import com.brarato.base.utils.ext.showMsg
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.databinding.ActivityLoginNewBinding
import com.brarato.ext.RichText
import com.brarato.ext.aboutService
import com.brarato.ext.checkPrivacy
import com.brarato.ext.clearTask
import com.brarato.ext.click
import com.brarato.ext.findColor
import com.brarato.ext.newTask
import com.brarato.ext.onClick
import com.brarato.ext.push
import com.brarato.modules.login.bean.WxLoginReq
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.net.Environment
import com.brarato.net.Net
import com.brarato.net.loading
import com.brarato.ui.widget.PicCodeDialog
import com.brarato.utils.EditHelper
import com.brarato.wxapi.WxLogin

class LoginActivity : BaseActivity() {

    private lateinit var binding: ActivityLoginNewBinding
    private var phoneNum: String? = null
    private var agree: Boolean = false
    private val isTapLogin: Boolean by pref(true)
    /**
     * Computed once, when the activity is constructed, so the title and WeChat label keep the mode
     * read at that moment.
     */
    private val txt: String = if (isTapLogin) "登录" else "注册"

    override fun buildView(): View {
        binding = ActivityLoginNewBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersiveBar()
        setPrivacyPolicy()
        binding.txtTitle.text = String.format("快捷%s", txt)
        binding.loginPwdBtn.visibility = if (isTapLogin) View.VISIBLE else View.GONE
        binding.txtRegisterTip.visibility = if (isTapLogin) View.GONE else View.VISIBLE
        binding.backBtn.setOnClickListener {
            finish()
        }
        // Kept before the listeners so the phone field is watched from the start; the spaces
        // stripped at onCheckCodeClick suggest the watcher formats input with spaces.
        EditHelper().watchEditText(binding.loginInput)
        binding.loginPwdBtn.onClick { jump2LoginPwd() }
        binding.loginCheckCodeBtn.onClick { onCheckCodeClick() }
        // The WeChat button and label start hidden, though the label text and click handler are
        // still prepared below.
        binding.btnLoginByWx.visibility = View.GONE
        binding.txtWx.visibility = View.GONE
        binding.txtWx.text = "微信$txt"
        binding.btnLoginByWx.setOnClickListener {
            if (!agree) {
                TipDialog(this).showTip(
                    "",
                    "请阅读并勾选同意${getString(R.string.app_name)}隐私政策及用户协议"
                )
            } else {
                //获取微信授权码
                WxLogin.instance.fetchCode { getAccessToken(it) }
            }

        }
        binding.loginInput.setCursorThemeColor()
        binding.loginInput.requestFocus()
        KeyBoardUtils.openKeyboard(this, binding.loginInput)
        Environment.showPicker(binding.background)
    }

    /**
     * 登录模式下用微信授权码登录，注册模式下查询该微信的绑定状态
     * @param code 微信授权码
     */
    private fun getAccessToken(code: String) {
        loading {
            val api = Net.jsonRetrofit.create(LoginApi::class.java)
            // Login mode sends the code to wxLogin and passes the returned user to LoginModel;
            // register mode asks wxBind whether this WeChat account is already bound.
            if (isTapLogin) {
                val user = api.wxLogin(WxLoginReq(code, 3))
                LoginModel().onLoginSuccess(this@LoginActivity, user)
            } else {
                val bind = api.wxBind(code)
                if (bind.bind) {
                    showMsg("该微信已注册")
                } else {
                    // An unbound account moves on to BindingActivity, carrying the server's bind
                    // session under the key "session".
                    push<BindingActivity>("session" to bind.session) { clearTask().newTask() }
                }
            }

        }
    }

    private fun onCheckCodeClick() {
        // An empty field is rejected before the agreement check, so this error takes priority over
        // the agreement tip.
        if (TextUtils.isEmpty(binding.loginInput.text)) {
            showError("请输入手机号")
            return
        }
        if (!agree) {
            TipDialog(this).showTip(
                "",
                "请阅读并勾选同意${getString(R.string.app_name)}隐私政策及用户协议"
            )
        } else {
            // Spaces are stripped before validation, so "138 0013 8000" becomes "13800138000" and
            // is stored for showPicDialog.
            phoneNum = binding.loginInput.text.toString().replace(" ", "")
            if (PhoneJudgeUtils.isPhoneNum(phoneNum)) {
                binding.loginInput.clearFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding.loginInput.windowToken, 0)

                showPicDialog()
            } else {
                showError("无效的手机号")
            }
        }
    }

    private fun showPicDialog() {
        // phoneNum is non-null here because onCheckCodeClick assigns it just before calling this.
        PicCodeDialog(this, phoneNum!!).toLogin { //发送成功回调
            push<LoginCheckActivity>("phoneNum" to phoneNum)
        }
    }

    private fun setPrivacyPolicy() {
        binding.privacyText.movementMethod = LinkMovementMethod.getInstance()
        // 隐私政策
        val privacyPolicy = "隐私政策".click(findColor(R.color.white)) {
            checkPrivacy()
        }
        // 服务协议
        val userAgreement = "用户协议".click(findColor(R.color.white)) {
            aboutService()
        }

        binding.privacyText.text = "我已阅读并同意 ".RichText("《", privacyPolicy, "》及《", userAgreement, "》")
        binding.privacyCheck.setOnClickListener {
            // agree starts false on every launch; each tap flips it and swaps the checkbox icon to
            // match.
            agree = !agree
            binding.privacyCheck.setImageResource(if (agree) R.drawable.ic_check_true else R.drawable.ic_check_false)
        }
    }

    private fun jump2LoginPwd() {
        push<LoginPsdActivity>()

        // Finishing right after the push means pressing back on the password screen does not
        // return here.
        finish()
    }
}
