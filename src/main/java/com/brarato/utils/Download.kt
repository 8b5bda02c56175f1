package com.brarato.utils

import android.app.Activity
import android.os.Environment
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Downloads url into the app's download folder as fileName, reporting the percent done, then
 * installs it.
 */
fun Activity.startDownload(url: String, fileName: String, progress: (Long) -> Unit) {
    val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
    MainScope().launch(NetErrorHandler) {
        withContext(Dispatchers.IO) {
            Net.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("下载失败：${response.code}")
                val body = response.body!!
                val total = body.contentLength()
                var done = 0L
                file.outputStream().use { out ->
                    val buffer = ByteArray(8192)
                    body.byteStream().use { input ->
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            done += n
                            if (total > 0) withContext(Dispatchers.Main) { progress(done * 100 / total) }
                        }
                    }
                }
            }
        }
        InstallApk.installApk(this@startDownload, file)
    }
}
