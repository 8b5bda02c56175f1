/*
 * Implements the Android side of the `Common` bridge contract, so Dart code can reach device
 * features, caches and account actions. Most methods first read `Faraday.currentActivity` and
 * return early when there is none. They then hand off to platform APIs, the user and theme caches,
 * LitePal tables or the WeChat helpers, and report back only through the callback argument. The
 * only state the handler holds is the loading dialog reference and two lazily opened
 * `SharedPreferences` files. Coroutine-based methods launch on `MainScope`, so their callbacks run
 * on the main thread.
 */
package faraday.bridge

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.brarato.App
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.prefFile
import com.brarato.base.utils.toast as showToast
import com.brarato.base.widget.dialog.Loading
import com.brarato.common.UserManager
import com.brarato.ext.aboutServiceUrl as aboutServiceUrlText
import com.brarato.ext.clearTask
import com.brarato.ext.dial
import com.brarato.ext.fillArgs
import com.brarato.ext.getBytes
import com.brarato.ext.launchWeb as openWebPage
import com.brarato.ext.market
import com.brarato.ext.newTask
import com.brarato.ext.privacyUrl
import com.brarato.ext.push
import com.brarato.ext.requireBle
import com.brarato.ext.requireCamera
import com.brarato.ext.requireContact
import com.brarato.ext.requireLocation
import com.brarato.ext.requireSaveImage
import com.brarato.ext.updateCamsLink
import com.brarato.flutter.g_faraday.Faraday
import com.brarato.lockScreen.LockScreenActivity
import com.brarato.modules.contract_tenant.model.OCRHelper
import com.brarato.modules.login.PrimaryLoginActivity
import com.brarato.modules.login.RegisterWaitingActivity
import com.brarato.modules.login.model.LoginApi
import com.brarato.modules.login.model.LoginModel
import com.brarato.modules.usercenter.service.UserApi
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.DemandHouseTypeData
import com.brarato.service.entity.litepal.DemandPointData
import com.brarato.service.entity.litepal.FlatmateTypeData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.JobData
import com.brarato.service.entity.response.User
import com.brarato.ui.widget.XWebView
import com.brarato.utils.NetCallUtil
import com.brarato.utils.SettingUtil
import com.brarato.utils.WXUtils
import com.brarato.utils.WxScene
import com.brarato.wxapi.WxLogin
import faraday.utils.FaradayMedia
import faraday.utils.NoticePushUtils
import faraday.utils.PrintDetailUtils
import java.util.Locale
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.litepal.LitePal

class CommonHandler : Common {

    override fun share(mediaType: Int, scene: Int, title: String?, desc: String?, mediaPath: String?, link: String?, miniAppId: String?, miniProgramType: Int?, miniPath: String?, callback: (Boolean) -> Unit) {
        // The numeric scene is converted with `WxScene.of` and the arguments are passed in the
        // order `WXUtils.share` expects. The callback reports `true` once the request is handed
        // over, not when sharing finishes.
        WXUtils.share(mediaPath, link, title, desc, mediaType, WxScene.of(scene), miniAppId, miniProgramType, miniPath)
        callback(true)
    }

    override fun launchMiniProgram(miniAppId: String, path: String?, miniProgramType: Int?, callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        val api = WXAPIFactory.createWXAPI(activity, "")
        if (!api.isWXAppInstalled) {
            "您未安装微信应用，无法打开小程序".showToast()
            return callback(false)
        }
        val launchMiniProgramReq = WXLaunchMiniProgram.Req()
        launchMiniProgramReq.userName = miniAppId
        // The path is set only when one is given, so a null path leaves the request's own default
        // in place.
        path?.let {
            launchMiniProgramReq.path = path
        }
        // A null mini-program type falls back to the release version.
        launchMiniProgramReq.miniprogramType = miniProgramType ?: WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        // Forwards the boolean from `sendReq`, which says whether the request was sent to the
        // installed app, not what the user did there.
        api.sendReq(launchMiniProgramReq).let {
            callback(it)
        }
    }

    override fun openCustomerService(corpId: String, url: String, callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        val wxapi = WXAPIFactory.createWXAPI(activity, "")
        if (!wxapi.isWXAppInstalled) {
            "您未安装微信应用，无法打开小程序".showToast()
            return callback(false)
        }
        // The customer-service request is sent only when the installed app reports an API level
        // that supports it. Below that, the callback gets `false` and nothing is sent.
        return if (wxapi.wxAppSupportAPI >= SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            val req = WXOpenCustomerServiceChat.Req()
            req.corpId = corpId
            req.url = url
            wxapi.sendReq(req)
            callback(true)
        } else {
            callback(false)
        }
    }

    override fun toast(msg: String?) {
        msg.showToast(Toast.LENGTH_SHORT)
    }

    /**
     * The one dialog shared by `showLoading` and `hideLoading`. A non-null value means a dialog is
     * currently on screen.
     */
    private var loading: Loading? = null

    override fun showLoading() {
        val activity = Faraday.currentActivity ?: return
        // Repeated `showLoading` calls reuse the existing dialog instead of stacking new ones, so
        // a single `hideLoading` closes it no matter how many times it was shown.
        if (loading == null) {
            loading = Loading.show(activity)
        }
    }

    override fun hideLoading() {
        loading?.dismiss()
        // Cleared after dismissal so the next `showLoading` creates a new dialog on whatever
        // activity is current then.
        loading = null
    }


    override fun showLocalNotification(title: String, body: String, id: String, soundFile: String, routerInfo: String?) {
        val activity = Faraday.currentActivity ?: return
        NoticePushUtils.showLocalNotification(activity, title, body, id, soundFile, routerInfo)
    }

    override fun cancelLocalNotification(id: String) {
        val activity = Faraday.currentActivity ?: return
        NoticePushUtils.cancelLocalNotification(activity, id)
    }

    override fun reloadCurrUser() {
        // `NetErrorHandler` is the coroutine's exception handler, so a failed reload goes there.
        // `UserCache.user` is assigned only when `reloadCurrUser` returns.
        MainScope().launch(NetErrorHandler) {
            UserCache.user = UserApi.reloadCurrUser()
        }
    }

    override fun printTransation(source: String, billList: String, callback: (Boolean) -> Unit) {
        // The callback reports `true` as soon as the print request is handed to
        // `PrintDetailUtils`.
        PrintDetailUtils.printTransaction(source, billList)
        callback(true)
    }

    override fun printSource(source: String, callback: (Boolean) -> Unit) {
        PrintDetailUtils.printSource(source)
        callback(true)
    }

    /**
     * Builds a fixed sample list of media maps, all made with `FaradayMedia` and read through
     * `.value`. It holds a local image made from drawable bytes, a remote image, a remote video
     * whose thumbnail is a frame taken from the same video URL, and a remote PDF. Remote URLs are
     * built on `UserManager.downloadUrl`.
     */
    override fun getLocalMedias(callback: (List<*>) -> Unit) {
        val host = UserManager.downloadUrl
        callback(
            listOf(
                FaradayMedia.Image.local(imageToByteArray(), null).put("name" to "test_obj.jpeg").value,
                FaradayMedia.Image.remote("$host/yfx_banner.png").put("name" to "test_remote.png").value,
                FaradayMedia.Video.remote("$host/yfx_test_banner.mp4").put(
                    "name" to "test.mp4",
                    "thumbnail" to FaradayMedia.Image.remote("$host/yfx_test_banner.mp4?vframe/jpg/offset/1")
                        .put("name" to "test_remote.jpeg").value
                ).value,
                FaradayMedia.PDF.remote("$host/contract_pdf/contract_36909258_3a053779154743a687d99051b09db63c.pdf")
                    .put("name" to "test.pdf").value
            )
        )
    }

    /**
     * Returns null when there is no current activity or when the drawable is not a
     * `BitmapDrawable`. In that case the local sample image is built with null bytes.
     */
    private fun imageToByteArray() = Faraday.currentActivity?.let {
        val drawable = ResourcesCompat.getDrawable(it.resources, R.drawable.mine_avatar_default, null)
        (drawable as? BitmapDrawable)?.bitmap?.getBytes()
    }

    override fun bundleIdentifier(callback: (String) -> Unit) {
        callback("com.brarato.juxiaozhi")
    }

    override fun bundleUpdateLink(callback: (String) -> Unit) {
        callback(updateCamsLink())
    }

    override fun fetchPermissionCodes(callback: (List<*>) -> Unit) {
        callback(UserManager.permissionCodes)
    }

    override fun launchWeb(url: String, callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.openWebPage(url)
        callback(true)
    }

    override fun alipayWeb(payUrl: String, callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.let {
            // The pay URL is loaded into a new `XWebView` created on the current activity. The
            // callback reports `true` even when no activity exists.
            XWebView(context = it).loadUrl(payUrl)
        }
        callback(true)
    }

    override fun isAlipayInstalled(callback: (Boolean) -> Unit) {
        // Alipay counts as installed when some app resolves an `ACTION_VIEW` intent for this
        // scheme. A non-null component name means a handler was found.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(AppProvider.context.packageManager)
        callback(componentName != null)
    }

    override fun makeCall(phoneNum: String, callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.dial(phoneNum)
        callback(true)
    }

    override fun openScheme(url: String, callback: (Boolean) -> Unit) {
        // For `smsto` URLs, the intent data is the text before the first `?` and the message body
        // is the text after the last `=`. For example, `smsto:555?body=hi` gives data `smsto:555`
        // and body `hi`.
        if (url.startsWith("smsto")) {
            Faraday.currentActivity?.let { act ->
                act.startActivity(
                    Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse(url.split("?").first())
                        putExtra("sms_body", url.split("=").last())
                    }
                )
            }
        } else {
            // Every other scheme is opened with a plain `ACTION_VIEW` intent on the parsed URL.
            Faraday.currentActivity?.let {
                it.startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                })
            }
        }
        callback(true)
    }

    override fun canOpenScheme(url: String, callback: (Boolean) -> Unit) {
        // Answers `true` for every URL without checking for a handler.
        callback(true)
    }

    override fun openSystemSettings(type: String, callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.let {
            // The `type` argument is not read, so every request opens the main system settings
            // screen.
            it.startActivity(Intent("android.settings.SETTINGS"))
        }
        callback(true)
    }

    override fun takeOCR(callback: (Map<String, *>) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        // `OCRHelper.takeOCR` suspends while the capture runs. The result's name, number and
        // address go under the keys `name`, `idNum` and `address`, and the captured file becomes a
        // one-element `media` list. An exception shows its message as a toast and gives an empty
        // map.
        MainScope().launch {
            try {
                val result = OCRHelper.takeOCR(activity)
                val media = FaradayMedia.Image.local(null, result.file.path)
                callback(
                    mapOf(
                        "name" to result.info.name,
                        "idNum" to result.info.num,
                        "address" to result.info.address,
                        "media" to listOf(media.value)
                    )
                )
            } catch (e: Exception) {
                toast(e.message)
                callback(emptyMap<String, Any>())
            }
        }
    }

    override fun requestCameraPM(callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        // The callback runs only if `requireCamera` invokes its block, and then it always reports
        // `true`.
        activity.requireCamera {
            callback(true)
        }
    }

    override fun takeOCRBack(callback: (Map<String, *>) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        MainScope().launch {
            // Unlike `takeOCR`, the back-side capture is returned as a single media map, not a
            // list inside a map. A failed capture, as in `takeOCR`, gives an empty map.
            try {
                val media = OCRHelper.takeOCRBack(activity)
                val image = FaradayMedia.Image.local(null, media.path)
                callback(image.value)
            } catch (e: Exception) {
                toast(e.message)
                callback(emptyMap<String, Any>())
            }
        }
    }

    override fun requestSavePM(callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        activity.requireSaveImage {
            callback(true)
        }
    }

    override fun tappBaseUrl(callback: (String) -> Unit) {
        callback(ConfigData.tappBaseUrl)
    }

    override fun reloadLocalResourceData() {
    }

    /**
     * Opened on first use by `getData` or `setData` and kept for the handler's lifetime. It is a
     * private file separate from the `yxr_prefs` file read in `notificationBindStatus`.
     */
    private val prefs: SharedPreferences by lazy {
        AppProvider.context.getSharedPreferences("flutter_cache", Context.MODE_PRIVATE)
    }

    override fun getData(key: String, callback: (String) -> Unit) {
        // A missing key gives an empty string, so callers cannot tell an absent key from a stored
        // empty value.
        val value = prefs.getString(key, "") ?: ""
        callback(value)
    }

    override fun setData(key: String, value: String?, callback: (Boolean) -> Unit) {
        // `apply` writes to disk asynchronously, but later reads already see the new value.
        // Passing a null value removes the key, so a later `getData` returns an empty string.
        prefs.edit().putString(key, value).apply()
        callback(true)
    }

    override fun getAppVersion(callback: (String) -> Unit) {
        callback("11.0.9")
    }

    override fun getBrand(callback: (String) -> Unit) {
        // Upper-casing with `Locale.ROOT` keeps the result independent of the device language.
        // Under a Turkish locale, for example, `i` would otherwise become a dotted capital.
        val brand = Build.BRAND.uppercase(Locale.ROOT)
        callback(brand)
    }

    override fun isAppReviewAccount(callback: (Boolean) -> Unit) {
        // Reports `true` only when the cached phone number exactly equals one of these entries.
        val list = listOf("13800000001", "13800000002", "13800000003", "13800000004", "13800000005", "13800000006")
        val phone = UserCache.userPhone
        callback(list.contains(phone))
    }

    override fun isDemoAccount(callback: (Boolean) -> Unit) {
        callback(UserCache.isDemo)
    }

    override fun logoutDemoAccount() {
        // Restores the token kept in `UserTempCache` and clears the demo flag before the refresh
        // call. The temporary copy is cleared only after the refreshed token is saved and requests
        // are refreshed; a failed refresh goes to `NetErrorHandler`.
        UserCache.saveToken(UserTempCache.getToken())
        UserCache.isDemo = false
        MainScope().launch(NetErrorHandler) {
            val apiService = Net.jsonRetrofit.create(LoginApi::class.java)
            val response = apiService.refreshToken()
            UserCache.saveToken(response.access_token)
            UserManager.refreshRequests()
            UserTempCache.clearToken()
            Faraday.currentActivity?.apply {
                // The registration-waiting screen starts as a new task with the back stack
                // cleared, so the user cannot navigate back into the demo session.
                push(Intent(this, RegisterWaitingActivity::class.java).fillArgs().clearTask().newTask())
            }
        }
    }

    override fun logout() {
        Faraday.currentActivity?.apply {
            // The demo flag is read before `UserManager.logout` runs, so the destination reflects
            // the account type at the moment logout began. A demo user goes to the
            // registration-waiting screen and everyone else to primary login.
            val isTempUser = UserCache.isDemo
            UserManager.logout(this) {
                if (isTempUser)
                    push(Intent(this, RegisterWaitingActivity::class.java).fillArgs().clearTask().newTask())
                else
                    push(Intent(this, PrimaryLoginActivity::class.java).fillArgs().clearTask().newTask())
            }
        }
    }

    override fun authFailed() {
        Faraday.currentActivity?.apply {
            // An authentication failure always sends the user to primary login and clears the
            // task, whatever kind of account was active.
            push(Intent(this, PrimaryLoginActivity::class.java).fillArgs().clearTask().newTask())
        }
    }

    override fun yxrToken(callback: (String) -> Unit) {
        callback(UserCache.getToken())
    }

    override fun refreshRequests(userMsg: String, callback: (Boolean) -> Unit) {
        // The JSON is parsed with Gson into `User` and saved through `LoginModel` before requests
        // are refreshed, so the refresh sees the new user.
        val user = Gson().fromJson(userMsg, User::class.java)
        LoginModel().saveUser(user)
        UserManager.refreshRequests(false)
        callback(true)
    }

    override fun cancelAllRequests(callback: (Boolean) -> Unit) {
        NetCallUtil.cancelAllRequests()
        callback(true)
    }

    override fun pushNewOrganization(callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        // Opens `MainActivity` from the current activity. The callback is skipped when no activity
        // exists.
        MainActivity.open(activity)
        callback(true)
    }

    override fun getThemeData(callback: (String) -> Unit) {
        callback(ThemeCache.themeData)
    }

    override fun getDefaultThemeData(callback: (String) -> Unit) {
        callback(ThemeCache.defaultThemeData)
    }

    override fun updateNativeThemeData(themeDataStr: String, callback: (Boolean) -> Unit) {
        // Stores the new theme string, and later `getThemeData` calls return it.
        // `getDefaultThemeData` reads a separate value.
        ThemeCache.themeData = themeDataStr
        callback(true)
    }

    override fun updateUserInfo(jsonStr: String, callback: (Boolean) -> Unit) {
        val user = Gson().fromJson(jsonStr, User::class.java)
        LoginModel().saveUser(user)
        callback(true)
    }

    override fun preEmployee(callback: (List<*>) -> Unit) {
        // Each employee becomes an `id`/`name` map, with the name taken from `firstName` only.
        UserManager.getEmployees().map {
            mapOf("id" to it.employeeId, "name" to it.firstName)
        }.let {
            callback(it)
        }
    }

    /**
     * The dictionary methods from here to `bank` all read every row of one LitePal table and map
     * each row's `key` and `name` to `id` and `name`. An empty table gives an empty list.
     */
    override fun potentialFlatmateTypes(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(FlatmateTypeData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun demandHouseType(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(DemandHouseTypeData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun demandPoint(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(DemandPointData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun paperWork(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(IdCardTypeData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun country(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(CountryData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun job(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(JobData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun potentialHouseModel(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(HouseModelData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun potentialHouseState(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(HouseStateData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun bank(callback: (List<*>) -> Unit) {
        callback(
            LitePal.findAll(BankData::class.java)
                .map { mapOf("id" to it.key, "name" to it.name) }
        )
    }

    override fun cities(callback: (List<*>) -> Unit) {
        // Cities use `cityId` and `chName` as the id and name instead of the `key`/`name` pair the
        // other tables use.
        callback(
            LitePal.findAll(CityData::class.java)
                .map { mapOf("id" to it.cityId, "name" to it.chName) }
        )
    }

    override fun appName(callback: (String) -> Unit) {
        // The name comes from the `app_name` string in the `com.printer` resource class.
        callback(App.instance.getString(com.printer.R.string.app_name))
    }

    override fun baseUrl(callback: (String) -> Unit) {
        callback("https://www.app-service.example/api/v1/")
    }

    override fun sseUrl(callback: (String) -> Unit) {
        callback("")
    }

    override fun systemNotificationIsOpen(callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        // Reports the app-level notification switch for this package, not individual channels.
        callback(NotificationManagerCompat.from(activity).areNotificationsEnabled())
    }

    override fun updateApplicationIconBadgeNumber(number: Int) {

    }

    override fun notificationBindStatus(callback: (Map<String, *>) -> Unit) {
        // Stored in the "yxr_prefs" file under the property's name
        val jPushInfo: String by object : ReadWriteProperty<Any?, String> {
            // Opened lazily through `prefFile` each time `notificationBindStatus` runs, because
            // the delegate object is created per call.
            private val prefs: SharedPreferences by lazy { prefFile("yxr_prefs") }

            // Reads the raw entry from `prefs.all`. A missing value, or one that is not a String,
            // gives an empty string.
            override fun getValue(thisRef: Any?, property: KProperty<*>): String =
                prefs.all[property.name] as? String ?: ""

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
                prefs.edit().putString(property.name, value).apply()
            }
        }
        if (jPushInfo.isNotEmpty()) {
            // The `TypeToken` keeps the generic map type for Gson. Gson turns JSON numbers in such
            // an untyped map into `Double`, so an id stored as 7 comes back as 7.0.
            val type = object : TypeToken<HashMap<String, Any?>>() {}.type
            val map: Map<String, Any?> = Gson().fromJson(jPushInfo, type)
            callback(map)
        } else {
            // No stored info gives an empty map, not null.
            callback(HashMap<String, Any?>())
        }
    }

    override fun openSystemNotification(callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        // Opens the system notification settings through `SettingUtil`. The callback reports
        // `true` once the screen is requested.
        SettingUtil.openNoticeSetting(activity)
        callback(true)
    }

    override fun printNativeLog(message: String, callback: (Boolean) -> Unit) {
        callback(true)
    }

    override fun engineObservatoryUrl(callback: (String) -> Unit) {
        callback("")
    }

    override fun userAgent(callback: (String) -> Unit) {
        callback("JuXiaoZhi/11.0.9 (com.brarato.juxiaozhi;com.brarato; build:10641; Android)")
    }

    override fun aboutServiceUrl(callback: (String) -> Unit) {
        callback(aboutServiceUrlText())
    }

    override fun aboutPrivateUrl(callback: (String) -> Unit) {
        callback(privacyUrl())
    }

    override fun deviceType(callback: (String) -> Unit) {
        callback(App.instance.deviceType)
    }

    override fun isGreyEnv(callback: (Boolean) -> Unit) {
        callback(false)
    }

    override fun getCompanyId(callback: (String) -> Unit) {
        callback("0")
    }

    override fun getAppBuildNumber(callback: (String) -> Unit) {
        callback("10641")
    }

    override fun getOperatingSystemVersion(callback: (String) -> Unit) {
        callback(Build.VERSION.RELEASE)
    }

    override fun requestContactPM(callback: (Boolean) -> Unit) {
        val act = Faraday.currentActivity ?: return
        act.requireContact {
            callback(true)
        }
    }

    override fun requestBluetoothPM(callback: (Boolean) -> Unit) {
        val act = Faraday.currentActivity ?: return
        var isChecked = false
        // `isChecked` lets the callback fire at most once. If `requireBle` runs its block before
        // returning, `true` is reported. If not, `false` is reported right after, and a later run
        // of the block sends nothing.
        act.requireBle {
            if (!isChecked) {
                isChecked = true
                callback(true)
            }
        }
        if (!isChecked) {
            isChecked = true
            callback(false)
        }
    }

    override fun isOpenLocation(callback: (Boolean) -> Unit) {
        val activity = Faraday.currentActivity ?: return
        // On API 26 and higher, location counts as on when either the GPS or the network provider
        // is enabled. Older versions always report `true`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            callback(isEnable)
        } else {
            callback(true)
        }
    }

    override fun requestLocationPM(callback: (Boolean) -> Unit) {
        val act = Faraday.currentActivity ?: return
        act.requireLocation {
            callback(true)
        }
    }

    override fun openLockScreen(callback: (Boolean) -> Unit) {
        Faraday.currentActivity?.apply {
            // Pushes the lock screen on top of the current activity with `isFinish` set to `true`.
            // Unlike the login flows, this keeps the existing task.
            push(Intent(this, LockScreenActivity::class.java).fillArgs("isFinish" to true))
        }
        callback(true)
    }

    override fun markScore() {
        val act = Faraday.currentActivity ?: return
        // Hands off to `market()` on the current activity. Nothing is reported back.
        act.market()
    }

    override fun showScore(callback: (Boolean) -> Unit) {
        callback(true)
    }

    override fun isConfiguredWxappId(callback: (Boolean) -> Unit) {
        // Reports what `WXUtils.isAbleShare` returns, passed through unchanged.
        callback(WXUtils.isAbleShare())
    }

    override fun isWeChatInstalled(callback: (Boolean) -> Unit) {
        callback(WXUtils.isWXAppInstalled())
    }

    override fun bindingWechat(callback: (String) -> Unit) {
        // The callback receives the code string that `WxLogin.fetchCode` delivers, whenever it
        // arrives.
        WxLogin.instance.fetchCode {
            callback(it)
        }
    }

}
