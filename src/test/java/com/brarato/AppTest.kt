package com.brarato

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.brarato.modules.login.bean.LoginReq
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.net.Environment
import com.brarato.net.Net
import com.brarato.server.ApiServer
import com.brarato.service.entity.response.User
import com.brarato.ui.widget.SmsApi
import com.brarato.ui.widget.SmsReq
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Each test runs against a fresh API server stand-in that the base-URL setting points at. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: ApiServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ApiServer.start()
        Environment.baseUrl = server.baseUrl
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun waitFor(condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent ?: Intent(app, T::class.java)).setup().get()

    /** The home page (a Flutter page) on top, as after sign-in. */
    fun home() = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("route", "home")).setup()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun waitForStarted(cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor { intent = nextStarted(); intent?.component?.className == cls.name }
        return intent!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitForToast(text: String) = waitFor { toast() == text }

    fun alert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /** Presses the latest alert's positive button (its handler runs on the main looper). */
    fun confirm() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Has the server send an SMS code to the phone, as the picture-code dialog does, and returns it. */
    fun smsCode(phone: String, on: ApiServer = server): String = runBlocking {
        val api = Net.jsonRetrofit.create(SmsApi::class.java)
        api.picCode(phone)
        api.sendSms(SmsReq(phone, on.picCodes.getValue(phone)))
        on.smsCodes.getValue(phone)
    }

    /** Signs the phone in through the server and saves the user, as LoginModel does. */
    fun signedIn(phone: String = "13800138000", on: ApiServer = server): User = runBlocking {
        Net.jsonRetrofit.create(LoginApi::class.java).login(LoginReq(phone, code = smsCode(phone, on), type = 1))
    }.also { LoginModel().saveUser(it) }
}
