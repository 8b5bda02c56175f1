/*
 * Turns camera capture and ID-card recognition callbacks into suspend calls. capture resumes with
 * the first photo path, or fails when no path comes back. takeOCR then recognizes that file and
 * returns the info along with the file, failing with the recognizer's error. takeOCRBack returns
 * the photo alone.
 */
package com.brarato.modules.contract_tenant.model

import android.app.Activity
import com.brarato.utils.openCamera
import com.ocr.aliocrlibrary.IdCardOcr
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 身份证拍照识别。A cancelled capture ends in an exception.
 */
object OCRHelper {

    class OCRResult(val info: IdCardOcr.IdCardInfo, val file: File)

    /** 正面：拍照后识别姓名、号码、地址 */
    suspend fun takeOCR(activity: Activity): OCRResult {
        val file = capture(activity)
        return suspendCoroutine { cont ->
            IdCardOcr.recognize(file) { info, error ->
                if (info != null) cont.resume(OCRResult(info, file)) else cont.resumeWithException(Exception(error))
            }
        }
    }

    /** 反面：只拍照 */
    suspend fun takeOCRBack(activity: Activity): File = capture(activity)

    private suspend fun capture(activity: Activity): File = suspendCoroutine { cont ->
        activity.openCamera(false, null) { paths ->
            paths.firstOrNull()?.let { cont.resume(File(it)) } ?: cont.resumeWithException(Exception("已取消拍照"))
        }
    }
}
