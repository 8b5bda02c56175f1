package com.brarato.ui.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import com.brarato.R
import com.brarato.ext.onClick
import com.brarato.net.Net
import com.brarato.net.loading
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

data class PicCode(val image: String)

data class SmsReq(val mobile: String, val picCode: String)

interface SmsApi {

    /** A new picture code for the phone, as a base64 PNG */
    @GET("sys/captcha")
    suspend fun picCode(@Query("mobile") mobile: String): PicCode

    /** Sends the SMS code when the picture code is right */
    @POST("sys/sms/send")
    suspend fun sendSms(@Body req: SmsReq)
}

/**
 * 图形验证码：输入正确后服务器发送短信验证码
 */
class PicCodeDialog(private val activity: Activity, private val phone: String) : Dialog(activity) {

    private val api get() = Net.jsonRetrofit.create(SmsApi::class.java)

    fun toLogin(callback: () -> Unit) {
        setContentView(R.layout.dialog_pic_code)
        val image = findViewById<ImageView>(R.id.img_code)
        val input = findViewById<EditText>(R.id.edit_code)
        val refresh = {
            activity.loading {
                val bytes = Base64.decode(api.picCode(phone).image, Base64.DEFAULT)
                image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
            }
        }
        image.onClick { refresh() }
        findViewById<android.view.View>(R.id.btn_confirm).onClick {
            activity.loading {
                api.sendSms(SmsReq(phone, input.text.toString()))
                dismiss()
                callback()
            }
        }
        show()
        refresh()
    }
}
