/*
 * Base activity for Flutter content that turns two Android result callbacks into Kotlin lambdas.
 * requestPermission answers at once if all permissions are already granted; otherwise it stores
 * the callback under a new request code, shows an explanatory dialog, and requests the permissions
 * from the dialog's action. onRequestPermissionsResult then removes and invokes that stored
 * callback. requestPDFData registers one listener that onActivityResult feeds with resolved file
 * paths whenever a FILE_REQUEST_CODE result comes back OK.
 */
package faraday.activity

import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle

import com.ocr.aliocrlibrary.utils.GetPathFromUri
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.hasGrant
import com.brarato.flutter.g_faraday.FaradayActivity
import com.brarato.utils.FILE_REQUEST_CODE

import faraday.utils.nextCode

/**
 * Describe: Flutter 容器，可作为基类
 */
open class FlutterContainerActivity : FaradayActivity() {

    /**
     * Holds only the latest listener: each requestPDFData call replaces it, and it is never
     * cleared, so later picker results reach it too.
     */
    private var dataCallback: ((List<String>) -> Unit)? = null

    /**
     * 权限存储
     */
    private val permissionMap = hashMapOf<Int, (Boolean) -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 8.0 上不锁定方向
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 请求PDF 数据
     */
    fun requestPDFData(callback: (List<String>) -> Unit) {
        dataCallback = callback
    }

    /**
     * 请求权限
     */
    fun requestPermission(
        permissions: Array<String>,
        purpose: String,
        callback: (Boolean) -> Unit
    ) {

        // 已经获取了权限，直接返回true
        if (hasGrant(*permissions)) {
            callback(true)
            return
        }

        // Each pending request gets a new code from the nextCode counter, so overlapping requests
        // keep separate callbacks in permissionMap.
        val requestCode = nextCode.getAndIncrement()
        permissionMap[requestCode] = callback
        // The system permission request is issued only inside the dialog's trailing action.
        TipDialog(context).show("权限使用说明", purpose, "取消", "请求权限") {
            requestPermissions(permissions, requestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request arrives with empty results and grants nothing.
        val isGrant = grantResults.isNotEmpty() && !grantResults.contains(PackageManager.PERMISSION_DENIED)

        // remove returns null for codes not stored here, so unrelated results are ignored and each
        // callback fires at most once; for example, results [GRANTED, DENIED] pass false.
        permissionMap.remove(requestCode)?.invoke(isGrant)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            // On RESULT_OK a result intent is required; the !! throws if none was returned.
            val clipData: ClipData? = data!!.clipData
            val list: ArrayList<String> = arrayListOf()
            // A multi-select pick arrives in clipData, while a single pick only sets data.data.
            if (clipData != null) { //多选
                val count = clipData.itemCount
                for (i in 0 until count) { //多选中的每一项
                    // 通过文件路径读取
                    val uri: Uri = clipData.getItemAt(i).uri
                    val path = GetPathFromUri.getPath(this, uri)
                    // Uris that resolve to no path are dropped, so the list can be shorter than
                    // the selection.
                    if (!path.isNullOrEmpty()) list.add(path)
                }
            } else { //单选
                if (data.data != null) {
                    val result = GetPathFromUri.getPath(this, data.data)
                    if (!result.isNullOrEmpty()) {
                        list.add(result)
                    }
                }
            }
            // The listener is called even with an empty list, for example when no selected Uri
            // resolves to a path.
            dataCallback?.invoke(list)
        }
    }

}
