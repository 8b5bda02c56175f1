/*
 * Stand-in for the cloud ID-card OCR service (a remote service that can't be had here): the
 * service is out of reach, so every recognition reports that error.
 */
package com.ocr.aliocrlibrary

import java.io.File

object IdCardOcr {

    class IdCardInfo(val name: String, val num: String, val address: String)

    fun recognize(image: File, onResult: (IdCardInfo?, String?) -> Unit) {
        onResult(null, "身份证识别服务不可用")
    }
}
