package com.brarato.net

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.brarato.AppTest
import com.brarato.MainActivity
import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.utils.prefFile
import com.brarato.common.UserManager
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.modules.login.PrimaryLoginActivity
import com.brarato.modules.login.RegisterWaitingActivity
import com.brarato.server.ApiServer
import com.brarato.utils.LocationApi
import com.brarato.web.WebActivity
import com.brarato.ext.previewHouse
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NetTest : AppTest() {

    private val bridge get() = Faraday.common

    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        var result: Any? = null
        call { result = it }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun loadUserData() {
        signedIn()
        UserManager.refreshRequests()
        waitFor { answer(bridge::bank).isNotEmpty() }
    }

    @Test
    fun reloadCurrUserSetsServerUserAndKeepsCacheOnBadToken() {
        signedIn()
        bridge.reloadCurrUser()
        waitFor { UserCache.user != null }
        assertEquals("张三", UserCache.user!!.userName)
        UserCache.saveToken("bad")
        bridge.reloadCurrUser()
        waitForToast("登录已失效，请重新登录")
        assertEquals("张三", UserCache.user!!.userName)
    }

    @Test
    fun refreshRequestsFillsTablesCitiesAndConfig() {
        loadUserData()
        assertEquals(listOf(mapOf("id" to "1", "name" to "学生"), mapOf("id" to "2", "name" to "上班族")), answer(bridge::potentialFlatmateTypes))
        assertEquals(listOf("整租", "合租"), answer(bridge::demandHouseType).map { (it as Map<*, *>)["name"] })
        assertEquals(listOf(mapOf("id" to "1", "name" to "近地铁")), answer(bridge::demandPoint))
        assertEquals(listOf("身份证", "护照"), answer(bridge::paperWork).map { (it as Map<*, *>)["name"] })
        assertEquals(listOf(mapOf("id" to "CN", "name" to "中国")), answer(bridge::country))
        assertEquals(listOf(mapOf("id" to "1", "name" to "工程师")), answer(bridge::job))
        assertEquals(listOf(mapOf("id" to "1", "name" to "一室一厅")), answer(bridge::potentialHouseModel))
        assertEquals(listOf(mapOf("id" to "1", "name" to "精装")), answer(bridge::potentialHouseState))
        assertEquals(listOf(mapOf("id" to "ICBC", "name" to "工商银行")), answer(bridge::bank))
        assertEquals(mapOf("id" to "330100", "name" to "杭州"), answer(bridge::cities)[0])
        assertEquals(listOf(mapOf("id" to 100, "name" to "张三"), mapOf("id" to 101, "name" to "李四")), answer(bridge::preEmployee))
        assertEquals(listOf("house:view", "contract:add"), answer(bridge::fetchPermissionCodes))
        assertEquals("https://tapp.app-service.example", answer(bridge::tappBaseUrl))
        start<MainActivity>().previewHouse(true, 12, 3)
        val web = nextStarted()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.dataString!!.startsWith("https://tapp.app-service.example/aster/house_detail") && web.dataString!!.endsWith("&bizType=1&id=12"))
    }

    @Test
    fun currentCityFallsBackInOrder() {
        loadUserData()
        val prefs = app.getSharedPreferences("flutter_cache", 0)
        prefs.edit().putString("create_house_last_city_id", "330100").commit()
        assertEquals("330100", LocationApi().getCurrCityId(app))
        prefs.edit().putString("create_house_last_city_id", "320100").commit()
        Configs.city = "杭州"
        assertEquals("310100", LocationApi().getCurrCityId(app))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("330100", LocationApi().getCurrCityId(app))
        Configs.city = "南京"
        assertEquals("310100", LocationApi().getCurrCityId(app))
    }

    @Test
    fun savedUserAnswersTokenDemoAndReviewQuestions() {
        bridge.refreshRequests("""{"id":1,"companyId":10,"mobilePhone":"13800000003","access_token":"tok-1"}""") {}
        assertEquals("tok-1", answer(bridge::yxrToken))
        assertTrue(answer(bridge::isAppReviewAccount))
        assertFalse(answer(bridge::isDemoAccount))
        bridge.updateUserInfo("""{"id":3,"mobilePhone":"18888888888","access_token":"tok-3"}""") {}
        assertEquals("tok-3", answer(bridge::yxrToken))
        assertTrue(answer(bridge::isDemoAccount))
        assertFalse(answer(bridge::isAppReviewAccount))
    }

    @Test
    fun logoutClearsSessionAndOpensSignInOrWaiting() {
        signedIn()
        start<MainActivity>()
        bridge.logout()
        val login = nextStarted()!!
        assertEquals(PrimaryLoginActivity::class.java.name, login.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertEquals("", UserCache.getToken())
        assertNull(UserCache.user)
        signedIn("18888888888")
        bridge.logout()
        assertEquals(RegisterWaitingActivity::class.java.name, nextStarted()!!.component!!.className)
        assertFalse(UserCache.isDemo)
        bridge.authFailed()
        assertEquals(PrimaryLoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun logoutDemoAccountRestoresKeptToken() {
        val pending = signedIn("13600136000")
        signedIn("18888888888")
        start<MainActivity>()
        UserTempCache.saveToken("gone")
        bridge.logoutDemoAccount()
        waitForToast("登录已失效，请重新登录")
        UserTempCache.saveToken(pending.access_token!!)
        bridge.logoutDemoAccount()
        waitForStarted(RegisterWaitingActivity::class.java)
        assertEquals(4, server.tokens[UserCache.getToken()])
        assertTrue(UserCache.getToken() != pending.access_token)
        assertFalse(UserCache.isDemo)
        assertEquals("", UserTempCache.getToken())
    }

    @Test
    fun cancelAllRequestsCancelsCallsInFlight() {
        ServerSocket(0).use { silent ->
            Environment.baseUrl = "http://127.0.0.1:${silent.localPort}/"
            bridge.reloadCurrUser()
            waitFor { Net.client.dispatcher.runningCallsCount() == 1 }
            bridge.cancelAllRequests {}
            // OkHttp's read timeout is 10 s: only the cancel ends the call this soon
            waitFor { Net.client.dispatcher.runningCallsCount() == 0 && toast() != null }
            assertNull(UserCache.user)
        }
    }

    @Test
    fun baseUrlPickerSendsNextRequestToNewAddress() {
        val other = ApiServer.start()
        try {
            Environment.baseUrl = other.baseUrl
            signedIn(on = other)
            Environment.baseUrl = server.baseUrl
            val view = View(start<MainActivity>())
            Environment.showPicker(view)
            view.performLongClick()
            (shadowOf(alert()).view as EditText).setText(other.baseUrl)
            confirm()
            bridge.reloadCurrUser()
            waitFor { UserCache.user != null }
            assertEquals(other.baseUrl, prefFile("brarato_configs").getString("baseUrl", null))
        } finally {
            other.stop()
        }
    }
}
