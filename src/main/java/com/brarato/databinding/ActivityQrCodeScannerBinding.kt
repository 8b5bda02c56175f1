/*
 * View binding for the QR scanner layout. The constructor finds the toolbar, ZBarView, flash
 * button and container once, from a root inflated without a parent. A missing id fails at
 * creation.
 */
package com.brarato.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.brarato.R

/** View binding of activity_qr_code_scanner */
class ActivityQrCodeScannerBinding private constructor(val root: View) {

    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val zbarView: ZBarView = root.findViewById(R.id.zbar_view)
    val btnFlash: ImageView = root.findViewById(R.id.btn_flash)
    val reContainer: RelativeLayout = root.findViewById(R.id.re_container)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityQrCodeScannerBinding(inflater.inflate(R.layout.activity_qr_code_scanner, null, false))
    }
}
