package com.brarato.utils

import android.graphics.BitmapFactory
import com.brarato.base.context.AppProvider
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

enum class WxScene(val value: Int) {
    Session(SendMessageToWX.Req.WXSceneSession),
    Timeline(SendMessageToWX.Req.WXSceneTimeline),
    Favorite(SendMessageToWX.Req.WXSceneFavorite);

    companion object {
        fun of(scene: Int) = values().first { it.value == scene }
    }
}

object WXUtils {

    /** 本应用在微信开放平台的 AppID */
    const val APP_ID = ""

    /** media types the Flutter side shares */
    const val TEXT = 0
    const val IMAGE = 1
    const val WEB = 2
    const val MINI_PROGRAM = 3

    private val api get() = WXAPIFactory.createWXAPI(AppProvider.context, APP_ID)

    /** Builds the message for the media type and hands it to WeChat; false when WeChat refuses it. */
    fun share(
        mediaPath: String?, link: String?, title: String?, desc: String?, mediaType: Int, scene: WxScene,
        miniAppId: String?, miniProgramType: Int?, miniPath: String?
    ): Boolean {
        val media = when (mediaType) {
            IMAGE -> WXImageObject(BitmapFactory.decodeFile(mediaPath))
            WEB -> WXWebpageObject(link)
            MINI_PROGRAM -> WXMiniProgramObject().apply {
                webpageUrl = link
                userName = miniAppId
                path = miniPath
                miniprogramType = miniProgramType ?: WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            }
            else -> WXTextObject(desc)
        }
        val req = SendMessageToWX.Req().apply {
            transaction = "share${System.currentTimeMillis()}"
            message = WXMediaMessage(media).apply {
                this.title = title
                description = desc
            }
            this.scene = scene.value
        }
        return api.sendReq(req)
    }

    /** Sharing needs the app's WeChat AppID. */
    fun isAbleShare() = APP_ID.isNotEmpty()

    fun isWXAppInstalled() = api.isWXAppInstalled
}
