/*
 * Scans any barcode type with a camera view, hands the first decoded text back under the key
 * "code" and closes. onCreate wires the scanner delegate and the flash button. Each window focus
 * change centres the scan box and puts a tip below it. onStart and onStop start and stop the
 * camera and restore or turn off the torch from flashFlag, which the button also changes.
 */
package com.brarato.modules.meter.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView

import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.base.utils.ext.dp
import com.brarato.databinding.ActivityQrCodeScannerBinding
import com.brarato.ext.getString
import com.brarato.ext.onClick

import faraday.utils.pop

class QRScannerActivity : BaseActivity(), QRCodeView.Delegate {
    /**
     * The torch state the user chose; it is flipped only by the flash button and read at start and
     * stop.
     */
    private var flashFlag = false

    /** The tip under the scan box; a later focus change puts a new one in its place. */
    private var tipView: TextView? = null

    private lateinit var binding: ActivityQrCodeScannerBinding

    override fun buildView(): View {
        binding = ActivityQrCodeScannerBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getString("title", "扫一扫")

        setToolbar(title, binding.toolbar)

        //init
        binding.zbarView.setDelegate(this)
        // Sets BarcodeType.ALL, so every type the library knows is decoded, not only QR.
        binding.zbarView.setType(BarcodeType.ALL, null)

        binding.btnFlash.onClick {
            flashFlag = !flashFlag
            if (flashFlag)
                binding.zbarView.openFlashlight()
            else
                binding.zbarView.closeFlashlight()

            // The icon is picked from the flag after the flip, so it shows the new state.
            binding.btnFlash.setImageDrawable(ContextCompat.getDrawable(context, if (flashFlag) R.drawable.icon_flash_open else R.drawable.icon_flash_close))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val height = binding.zbarView.height
        val sbv = binding.zbarView.scanBoxView
        // Centres the box vertically: a 1600 px view with a 600 px box gives a 500 px top offset.
        val topOffset = (height - sbv.rectHeight) / 2
        sbv.setTopOffset(topOffset)

        val tip = intent.getString("tip", "将取景框对准二维码，即可自动扫描")
        tipView?.let { binding.reContainer.removeView(it) }
        val tv = TextView(context).also { tipView = it }
        tv.textSize = 16f
        tv.text = tip
        tv.setTextColor(Color.parseColor("#99FFFFFF"))
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Places the tip 20dp below the box; with the numbers above that is 1100 px plus 20dp.
        params.topMargin = topOffset + sbv.rectHeight + 20.dp
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        binding.reContainer.addView(tv, params)
    }

    override fun onStart() {
        super.onStart()
        binding.zbarView.startCamera()
        binding.zbarView.startSpotAndShowRect()
        // The torch is turned off at stop; the flag still holds what the user chose.
        if (flashFlag) binding.zbarView.openFlashlight()
    }

    override fun onStop() {
        binding.zbarView.stopCamera()
        super.onStop()
        if (flashFlag) binding.zbarView.closeFlashlight()
    }

    override fun onDestroy() {
        binding.zbarView.onDestroy()
        super.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // A null result is ignored and the screen stays open.
        result ?: return
        Log.e("-------------onScanQRCodeSuccess:", result)
        pop("code" to result)
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        var tipText = binding.zbarView.scanBoxView.tipText
        // After trimIndent the text starts with a line break, so it is added as its own line under
        // the existing tip.
        val ambientBrightnessTip = """
            
            环境过暗，请打开闪光灯
            """.trimIndent()
        if (isDark) {
            // The contains check stops repeated dark callbacks from adding the warning twice.
            if (!tipText.contains(ambientBrightnessTip)) {
                binding.zbarView.scanBoxView.tipText = tipText + ambientBrightnessTip
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText =
                    tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                binding.zbarView.scanBoxView.tipText = tipText
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // A camera open error is only logged; the screen stays open.
        Log.e("QRScannerActivity--onScanQRCodeOpenCameraError", "打开相机出错")
    }
}
