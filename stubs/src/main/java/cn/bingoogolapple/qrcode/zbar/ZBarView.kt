/*
 * Stand-in for the BGAQRCode ZBar scanner view (a device, not served by any registry); see
 * QRCodeView.
 */
package cn.bingoogolapple.qrcode.zbar

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZBarView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs)
