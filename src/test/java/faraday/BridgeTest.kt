package faraday

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import com.brarato.App
import com.brarato.AppTest
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.prefFile
import com.brarato.ext.aboutServiceUrl
import com.brarato.ext.privacyUrl
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.lockScreen.LockScreenActivity
import com.brarato.utils.pickPdf
import com.brarato.web.WebActivity
import com.brarato.wxapi.WXEntryActivity
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.printer.Printer
import com.tencent.mm.opensdk.modelmsg.SendAuth
import faraday.activity.FlutterContainerActivity
import faraday.utils.pop
import faraday.utils.pushForResult
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BridgeTest : AppTest() {

    private val bridge get() = Faraday.common

    private fun <T> answer(call: ((T) -> Unit) -> Unit): T? {
        var result: T? = null
        call { result = it }
        return result
    }

    private fun page(): FlutterContainerActivity = start()

    @Test
    fun flutterPagePermissionsMapEachCodeToItsCallbackOnce() {
        val activity = page()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(true, answer<Boolean> { activity.requestPermission(arrayOf(Manifest.permission.CAMERA), "相机", it) })

        val answers = mutableListOf<Boolean>()
        bridge.requestContactPM { answers += it }
        assertEquals("权限使用说明", shadowOf(alert()).title)
        confirm()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        bridge.requestLocationPM { answers += it }
        confirm() // asked while the last request is pending: answered with empty arrays
        assertEquals("提示", shadowOf(alert()).title)
        assertEquals(listOf(true), answers)

        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals(false, answer(bridge::isOpenLocation))
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertEquals(true, answer(bridge::isOpenLocation))
    }

    @Test
    fun pickedPdfPathsReachCallbackAndCancelCallsNothing() {
        val picker = ComponentName("docs", "docs.Picker")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        shadowOf(app.packageManager).addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("application/pdf")
        })
        val activity = page()
        var paths: List<String>? = null
        activity.pickPdf(3) { paths = it }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10001, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertNull(paths)
        val clip = ClipData.newRawUri("a", Uri.fromFile(File("/sdcard/a.pdf"))).apply { addItem(ClipData.Item(Uri.fromFile(File("/sdcard/b.pdf")))) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(listOf("/sdcard/a.pdf", "/sdcard/b.pdf"), paths)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/sdcard/c.pdf"))))
        assertEquals(listOf("/sdcard/c.pdf"), paths)
    }

    @Test
    fun oneLineAnswers() {
        page()
        bridge.setData("k", "v") {}
        assertEquals("v", answer(bridge::getData.let { f -> { cb: (String) -> Unit -> f("k", cb) } }))
        assertEquals("", answer<String> { bridge.getData("missing", it) })
        bridge.updateNativeThemeData("""{"primary":"#FF0000"}""") {}
        assertEquals("""{"primary":"#FF0000"}""", answer(bridge::getThemeData))
        assertEquals(0xFFFF0000.toInt(), ThemeCache.primary)
        assertEquals(ThemeCache.defaultThemeData, answer(bridge::getDefaultThemeData))
        bridge.showLoading()
        bridge.showLoading()
        bridge.hideLoading()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        bridge.toast("你好")
        assertEquals("你好", toast())
        assertEquals(app.getString(R.string.app_name), answer(bridge::appName))
        assertEquals(App.instance.deviceType, answer(bridge::deviceType))
        assertEquals(Build.BRAND.uppercase(), answer(bridge::getBrand))
        assertEquals(Build.VERSION.RELEASE, answer(bridge::getOperatingSystemVersion))
        assertEquals("https://apart.vendor.example/cams/index.html?id=com.brarato.Brarato", answer(bridge::bundleUpdateLink))
        assertTrue(answer(bridge::aboutServiceUrl)!!.startsWith(aboutServiceUrl().substringBefore("t=")))
        assertTrue(answer(bridge::aboutPrivateUrl)!!.startsWith(privacyUrl().substringBefore("t=")))
        assertEquals("11.0.9", answer(bridge::getAppVersion))
        assertEquals("10641", answer(bridge::getAppBuildNumber))
        assertEquals("com.brarato.juxiaozhi", answer(bridge::bundleIdentifier))
        assertEquals("https://www.app-service.example/api/v1/", answer(bridge::baseUrl))
        assertEquals(false, answer(bridge::isGreyEnv))
        assertEquals(true, answer<Boolean> { bridge.canOpenScheme("x:y", it) })
    }

    @Test
    fun localNotificationsPostCancelAndReportSettings() {
        page()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        bridge.showLocalNotification("账单", "有新账单", "n1", "notification_login", "/bill")
        val posted = manager.getNotification("n1", 0)
        assertEquals("账单", shadowOf(posted).contentTitle)
        assertEquals("有新账单", shadowOf(posted).contentText)
        assertEquals("/bill", shadowOf(posted.contentIntent).savedIntent.getStringExtra("routerInfo"))
        bridge.cancelLocalNotification("n1")
        assertNull(manager.getNotification("n1", 0))
        manager.setNotificationsEnabled(false)
        assertEquals(false, answer(bridge::systemNotificationIsOpen))
        bridge.openSystemNotification {}
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted()!!.action)
        assertEquals(emptyMap<String, Any>(), answer(bridge::notificationBindStatus))
        prefFile("yxr_prefs").edit().putString("jPushInfo", """{"alias":"u1","id":7}""").commit()
        assertEquals(mapOf("alias" to "u1", "id" to 7.0), answer(bridge::notificationBindStatus))
    }

    @Test
    fun webAndSchemes() {
        val web = com.brarato.ui.widget.XWebView(page())
        val pay = object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse("alipays://platformapi/startApp?a=1")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, pay))
        assertEquals("alipays://platformapi/startApp?a=1", nextStarted()!!.dataString)
        bridge.launchWeb("https://a.example/x") {}
        assertEquals(WebActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(true, answer<Boolean> { bridge.alipayWeb("https://pay.example/p", it) })
        assertEquals(false, answer(bridge::isAlipayInstalled))
        bridge.makeCall("10086") {}
        nextStarted()!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:10086", it.dataString) }
        bridge.openScheme("smsto:555?body=hi") {}
        nextStarted()!!.let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("smsto:555", it.dataString); assertEquals("hi", it.getStringExtra("sms_body")) }
        bridge.openScheme("https://b.example") {}
        nextStarted()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://b.example", it.dataString) }
        bridge.openSystemSettings("wifi") {}
        assertEquals("android.settings.SETTINGS", nextStarted()!!.action)
        bridge.markScore()
        assertEquals("market://details?id=com.brarato.juxiaozhi", nextStarted()!!.dataString)
    }

    @Test
    fun weChatCallsTakeNotInstalledPaths() {
        page()
        assertEquals(true, answer<Boolean> { bridge.share(2, 0, "标题", "描述", null, "https://a.example", null, null, null, it) })
        assertEquals(false, answer<Boolean> { bridge.launchMiniProgram("gh_1", null, null, it) })
        assertEquals("您未安装微信应用，无法打开小程序", toast())
        assertEquals(false, answer<Boolean> { bridge.openCustomerService("corp", "https://kf.example", it) })
        assertEquals(false, answer(bridge::isWeChatInstalled))
        assertEquals(false, answer(bridge::isConfiguredWxappId))
        var code: String? = null
        bridge.bindingWechat { code = it }
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().onResp(SendAuth.Resp().apply { errCode = 0; this.code = "wx-9" })
        assertEquals("wx-9", code)
    }

    @Test
    fun mediaMapsAndOcr() {
        page()
        val medias = answer(bridge::getLocalMedias)!!.map { it as Map<*, *> }
        assertEquals(listOf("image", "image", "video", "pdf"), medias.map { it["type"] })
        assertNotNull(medias[0]["bytes"])
        assertEquals("test_obj.jpeg", medias[0]["name"])
        assertEquals("test_remote.jpeg", (medias[2]["thumbnail"] as Map<*, *>)["name"])

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val shot = File(app.cacheDir, "id.jpg").apply { writeText("jpg") }
        var front: Map<String, *>? = null
        bridge.takeOCR { front = it }
        waitForStarted(PictureSelectorCameraEmptyActivity::class.java)
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { realPath = shot.path }))
        waitForToast("身份证识别服务不可用")
        assertEquals(emptyMap<String, Any>(), front)
        var back: Map<String, *>? = null
        Thread.sleep(850) // PictureSelector ignores a second start within 800 ms of real time
        bridge.takeOCRBack { back = it }
        waitForStarted(PictureSelectorCameraEmptyActivity::class.java)
        PictureSelectionConfig.listener.onCancel()
        waitFor { back == emptyMap<String, Any>() }
        Thread.sleep(850)
        bridge.takeOCRBack { back = it }
        waitForStarted(PictureSelectorCameraEmptyActivity::class.java)
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { isCut = true; cutPath = shot.path }))
        waitFor { back!!.isNotEmpty() }
        assertEquals(shot.path, back!!["path"])
    }

    @Test
    fun printingSendsLinesToPrinter() {
        Printer.jobs.clear()
        bridge.printTransation("""{"house":"1栋101","amount":"1200"}""", """[{"item":"房租"},{"item":"水费"}]""") {}
        assertEquals(true, answer<Boolean> { bridge.printSource("""{"house":"1栋102"}""", it) })
        assertEquals(listOf(listOf("house: 1栋101", "amount: 1200", "item: 房租", "", "item: 水费", ""), listOf("house: 1栋102")), Printer.jobs)
    }

    @Test
    fun lockScreenOpensOverPageAndUnlockCloses() {
        page()
        assertEquals(true, answer(bridge::openLockScreen))
        val intent = nextStarted()!!
        assertTrue(intent.getBooleanExtra("isFinish", false))
        val lock = start<LockScreenActivity>(intent)
        lock.findViewById<View>(R.id.btn_unlock).performClick()
        assertTrue(lock.isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun pushesAndPop() {
        val page = page()
        bridge.pushNewOrganization {}
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        page.pushFlutter(unnamed.FlutterRoute.RegisterInfoPage(5, "13800138000"))
        assertEquals("RegisterInfoPage", start<FlutterContainerActivity>(nextStarted()).route)
        val home = home()
        var name: String? = null
        home.get().pushForResult(Intent(app, FlutterContainerActivity::class.java).putExtra("route", "X")) { code, data -> name = data?.getStringExtra("name").takeIf { code == Activity.RESULT_OK } }
        val opened = shadowOf(home.get()).nextStartedActivityForResult.intent
        val routed = start<FlutterContainerActivity>(opened)
        routed.pop("name" to "张三")
        shadowOf(home.get()).receiveResult(opened, shadowOf(routed).resultCode, shadowOf(routed).resultIntent)
        home.pause().resume()
        assertEquals("张三", name)
    }
}
