/*
 * Stand-in for the BGAQRCode scan box (see QRCodeView): a square box with a tip under it.
 */
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * Draws just a square and tip; BGAQRCode's box also draws a mask, corners and a moving scan line.
 */
class ScanBoxView(context: Context) : View(context) {

    val rectHeight = (200 * resources.displayMetrics.density).toInt()

    private var topOffset = 0

    var tipText: String = ""
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4f
        textSize = 14 * resources.displayMetrics.density
    }

    fun setTopOffset(topOffset: Int) {
        this.topOffset = topOffset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val left = (width - rectHeight) / 2f
        canvas.drawRect(left, topOffset.toFloat(), left + rectHeight, topOffset + rectHeight.toFloat(), paint)
        canvas.drawText(tipText, left, topOffset - paint.textSize, paint)
    }
}
