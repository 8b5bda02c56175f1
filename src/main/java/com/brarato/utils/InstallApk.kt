/*
 * Starts APK downloads through the top activity and hands a downloaded file to the system package
 * installer. installApk shares the file through a FileProvider URI. On Android O and later, if the
 * app may not install packages, it first opens that permission screen. On RESULT_OK it calls
 * installApk again.
 */
package com.brarato.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.brarato.base.context.CTX
import faraday.utils.pushForResult
import java.io.File

object InstallApk {

    fun getApk(url: String, fileName: String, progress: (Long) -> Unit) {
        // Progress values are passed straight to startDownload on the activity at the top of CTX's
        // stack.
        CTX.stackTop().startDownload(url, fileName, progress)
    }

    fun installApk(context: Context, apkFile: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The authority is the package name plus ".fileProvider", and it must match the provider
        // declared in the manifest.
        val contentUri: Uri =
            FileProvider.getUriForFile(
                context.applicationContext, context.packageName + ".fileProvider",
                apkFile
            )
        // Gives the installer read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(
            contentUri,
            "application/vnd.android.package-archive"
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.packageManager.canRequestPackageInstalls()) {
                toSettingOpenUnknownPm(context, apkFile)
                return
            }
        }
        // NEW_TASK is needed because context might not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun toSettingOpenUnknownPm(context: Context, file: File) {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}")
        )

        // The install is retried only on RESULT_OK; any other result code ends the flow without
        // installing.
        CTX.stackTop().pushForResult(intent) { code, data ->
            if (code == Activity.RESULT_OK) {
                installApk(context, file)
            }
        }
    }
}
