/*
 * Stand-in for the BGAQRCode camera scanner view (a device, not served by any registry). There is
 * no camera here: the view shows its scan box and tip, keeps the flashlight state, and hands a
 * decoded string, or a change of brightness, to its delegate when one is given to it.
 */
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

enum class BarcodeType { ALL }

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null

    val scanBoxView = ScanBoxView(context).also { addView(it) }

    var isFlashlightOpen = false
        private set

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    fun setType(type: BarcodeType, hints: Map<*, *>?) {}
    fun startCamera() {}
    fun startSpotAndShowRect() {}
    fun stopCamera() {}
    fun onDestroy() {}

    fun openFlashlight() {
        isFlashlightOpen = true
    }

    fun closeFlashlight() {
        isFlashlightOpen = false
    }

    /** What the camera would report: a decoded string. */
    fun decoded(result: String?) = delegate?.onScanQRCodeSuccess(result)

    /** What the camera would report: the scene became dark or light. */
    fun brightnessChanged(isDark: Boolean) = delegate?.onCameraAmbientBrightnessChanged(isDark)
}
