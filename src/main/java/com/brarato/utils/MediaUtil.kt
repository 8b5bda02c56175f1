/*
 * Lets an Activity pick images, videos or PDFs and reports the chosen files as a list of path
 * strings. showPickMediaPopup builds a bottom sheet in code whose items call pickMedia (gallery)
 * or openCamera. Both go through PictureSelector inside a permission wrapper, map each LocalMedia
 * to a path, and pass an empty list on cancel. pickPdf opens the system document picker and gets
 * its paths from FlutterContainerActivity.requestPDFData. Each entry point needs the receiver to
 * be an Activity.
 */
package com.brarato.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.ocr.aliocrlibrary.utils.GetPathFromUri
import com.brarato.R
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.base.utils.ext.dp
import com.brarato.ext.findColor
import com.brarato.ext.requireCamera
import com.brarato.ext.requirePickMedia
import com.brarato.ext.requirePickPDF
import com.brarato.ext.setCorner
import com.brarato.ext.setWindowAlpha
import faraday.activity.FlutterContainerActivity

/**
 * Request code used when pickPdf launches the document picker.
 */
const val FILE_REQUEST_CODE = 10001

/**
 * maxCount applies only to the gallery item. The gallery opens without crop, and neither item sets
 * a duration limit.
 */
fun Context.showPickMediaPopup(
    maxCount: Int = 1,
    video: Boolean = false,
    callback: (List<String>) -> Unit
) {

    // An Activity is required because the sheet is shown on this.window.decorView.
    if (this !is Activity) {
        throw IllegalArgumentException("Context.showPickMediaPopup:Context must be Activity!")
    }
    val window = PopupWindow()
    window.width = matchParent()
    window.height = wrapContent()
    window.animationStyle = R.style.AnimFromBottom
    // A background is set together with outside-touchable so that tapping outside the sheet
    // dismisses it.
    window.setBackgroundDrawable(ColorDrawable())
    window.isOutsideTouchable = true
    window.isFocusable = true
    window.isTouchable = true
    // Restores the full alpha that was dimmed to 0.5 below. This covers every way of dismissing,
    // including outside taps and item clicks.
    window.setOnDismissListener {
        setWindowAlpha(this, 1f)
    }

    // Layout: a rounded group of two rows split by a 1 px line, then a 10 dp spacer, then a
    // separate rounded cancel row, all with 16 dp side padding.
    val areaList = LinearLayout(this@showPickMediaPopup).apply {
        val d16 = 16.dp
        orientation = LinearLayout.VERTICAL
        layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
        setPadding(d16, 0, d16, 0)
        val itemsLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
            setCorner(10f)
            addView(itemText("从相册选择") {
                // Starts the picker and then closes the sheet; the picker shows its own screen.
                pickMedia(maxCount, video, false, null, callback)
                window.dismiss()
            })
            addView(View(context).apply {
                layoutParams = LinearLayout.LayoutParams(matchParent(), 1)
                setBackgroundResource(R.color.strokeLine)
            })
            addView(itemText("相机拍摄") {
                openCamera(video, null, callback)
                window.dismiss()
            })
        }
        addView(itemsLayout)
        addView(View(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent(), 10.dp)
        })
        addView(itemText("取消") {
            window.dismiss()
        }.apply { setCorner(10f) })
    }

    window.contentView = areaList
    // Dims the activity to half opacity while the sheet is visible.
    setWindowAlpha(this, 0.5f)
    window.showAtLocation(this.window.decorView, Gravity.BOTTOM, 0, 0)
}

/**
 * Builds a white, centered 16 sp row with 16 dp vertical padding that passes the clicked view to
 * onClick.
 */
private fun Context.itemText(
    name: String,
    onClick: (View) -> Unit
) = TextView(this).apply {
    layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
    setBackgroundColor(Color.WHITE)
    setTextColor(findColor(R.color.fontDark))
    val d16 = 16.dp
    setPadding(0, d16, 0, d16)
    gravity = Gravity.CENTER
    text = name
    textSize = 16f
    setOnClickListener { onClick.invoke(it) }
}

/**
 * Runs inside requirePickMedia. maxCount limits both image and video selection, and when isCrop is
 * true the crop is fixed at 1:1.
 */
fun Context.pickMedia(
    maxCount: Int,
    video: Boolean,
    isCrop: Boolean,
    maxRecordDuration: Int?,
    callback: (List<String>) -> Unit
) {
    requirePickMedia {
        val context = this
        val mimeType = if (video) PictureMimeType.ofVideo() else PictureMimeType.ofImage()
        val picturePicker = PictureSelector.create(context as Activity)
            .openGallery(mimeType)
            .imageEngine(Glide4Engine)
            .maxSelectNum(maxCount)
            .maxVideoSelectNum(maxCount)
            .isEditorImage(true)
            .isEnableCrop(isCrop)
            .withAspectRatio(1, 1)//裁剪比例，为1：1
            .isCropDragSmoothToCenter(true)//裁剪框拖动时图片自动跟随居中
            .showCropFrame(true)//是否显示裁剪边框
            .showCropGrid(true)//是否显示裁剪框网格
            .rotateEnabled(true)//裁剪是否可旋转图片
            .isDragFrame(true)//是否可拖动裁剪框
            .freeStyleCropMode(1)//自由裁剪模式
            .isMultipleSkipCrop(true)//多图裁剪时是否支持跳过
        if (video) {
            // Video picking only lists MP4 files.
            picturePicker.queryMimeTypeConditions(PictureMimeType.ofMP4())
            if (maxRecordDuration != null) {
                // The limit is one second above the request; for example, maxRecordDuration 15
                // gives videoMaxSecond(16).
                picturePicker.videoMaxSecond(maxRecordDuration + 1)
            }
        }
        picturePicker
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>) {
                    // Null entries are dropped and each remaining item is mapped through getPath.
                    val pathList = result.filterNotNull().map {
                        context.getPath(it)
                    }
                    callback(pathList)

                }

                override fun onCancel() {
                    // Cancel still calls back with an empty list, so callers always get a
                    // response.
                    callback.invoke(ArrayList())
                }
            })

    }
}

/**
 * maxCount only decides whether multiple selection is allowed (any value above 1).
 */
fun Context.pickPdf(
    maxCount: Int,
    callback: (List<String>) -> Unit
) {
    requirePickPDF {
        val context = this

        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/pdf"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1) // Multiple selection only when more than one may be picked

        // Shows a toast instead when no app can handle ACTION_OPEN_DOCUMENT.
        if (intent.resolveActivity(context.packageManager) != null) {
            (context as Activity).startActivityForResult(intent, FILE_REQUEST_CODE)
        } else {
            Toast.makeText(context, "No app found to handle the request", Toast.LENGTH_SHORT).show()
        }

        // The callback is registered after the picker is launched. The paths come back through
        // requestPDFData, and for any other activity the callback is never invoked.
        if (context is FlutterContainerActivity) {
            context.requestPDFData {
                callback.invoke(it)
            }
        } else {
            Toast.makeText(context, "Context must be  FlutterContainerActivity", Toast.LENGTH_SHORT)
                .show()
        }

    }
}

private fun Context.getPath(media: LocalMedia): String {

    val realPath = if (media.isCut && !media.isCompressed) {
        // 裁剪过
        media.cutPath
    } else if (!media.isCut && !media.isCompressed) {
        // 原图
        media.path
    } else {
        // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
        media.compressPath
    }
    if (realPath.startsWith("content://")) {
        return GetPathFromUri.getPath(this, Uri.parse(realPath))
    } else {
        return realPath
    }

}

/**
 * Crop is always enabled. A cropped shot returns cutPath and otherwise realPath, with no
 * content-URI conversion as in getPath.
 */
fun Context.openCamera(
    video: Boolean = false,
    maxRecordDuration: Int?,
    callback: (List<String>) -> Unit
) {
    requireCamera {
        val context = this
        val mimeType = if (video) PictureMimeType.ofVideo() else PictureMimeType.ofImage()
        val picturePicker = PictureSelector
            .create(context as Activity)
            .openCamera(mimeType)
            .imageEngine(Glide4Engine)
            .isEnableCrop(true)
            .isDragFrame(true)
            .freeStyleCropMode(1)//自由裁剪模式
        // Same MP4 filter and one-second duration margin as in pickMedia.
        if (video) {
            picturePicker.queryMimeTypeConditions(PictureMimeType.ofMP4())
            if (maxRecordDuration != null) {
                picturePicker.videoMaxSecond(maxRecordDuration + 1)
            }
        }
        picturePicker.forResult(object : OnResultCallbackListener<LocalMedia?> {
            override fun onResult(result: MutableList<LocalMedia?>) {
                val paths  = result.filterNotNull().map {
                    if (it.isCut) it.cutPath else it.realPath
                }
                callback(paths)
            }

            override fun onCancel() {
                callback.invoke(ArrayList())
            }
        })
    }
}
