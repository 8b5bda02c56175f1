/*
 * Extension helpers that load images into an ImageView through Glide, with a failure placeholder,
 * and turn a Bitmap into bytes, drawables, files and gallery entries. Every size check uses
 * Bitmap.size, the length of a full-quality PNG encoding from getBytes, so reSize measures
 * compressed bytes rather than pixel memory. loadBitmap and the shrinking loop in reSize run their
 * blocking work on Dispatchers.IO.
 */
package com.brarato.ext

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.brarato.R
import com.brarato.base.context.AppProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun ImageView.loadUrl(url: String?) {
    Glide.with(this.context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

fun ImageView.loadRoundImage(url: String) {
    Glide.with(this.context)
        .asBitmap()
        .load(url)
        .error(R.drawable.ic_img_failed)
        .into(object : ImageViewTarget<Bitmap>(this) {
            override fun setResource(resource: Bitmap?) {
                setDrawable(resource?.roundDrawable())
            }
        })
}

suspend fun Context.loadBitmap(url: String, retry: Int = 3): Bitmap? {
    val bit = withContext(Dispatchers.IO) {
        val future = Glide.with(this@loadBitmap)
            .asBitmap()
            .load(url)
            .submit()
        var bitmap: Bitmap? = null
        try {
            // future.get blocks until Glide finishes or throws. The copy returns a bitmap separate
            // from the one the future gave, and a null config falls back to ARGB_8888.
            bitmap = future.get()
            bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
        } catch (throwable: Throwable) {
            bitmap = null
        } finally {
            // Runs on success and on failure alike, releasing the request without interrupting it.
            future.cancel(false)
        }
        return@withContext bitmap
    }
    // Retries recursively: with the default of 3, a url that keeps failing is tried four times
    // before null is returned.
    if (bit == null && retry > 0) {
        return loadBitmap(url, retry - 1)
    }
    return bit
}


fun ImageView.loadByte(bytes: ByteArray?, thumbnail: Float = 0.5f) {
    Glide.with(this.context)
        .load(bytes)
        .thumbnail(thumbnail)
        .error(R.drawable.ic_img_failed)
        .into(this)
}

fun String.isContent(): Boolean {
    if (TextUtils.isEmpty(this)) return false
    return this.startsWith("content://")
}

fun ImageView.loadUri(uri: String?, thumbnail: Float = 0.5f) {
    Glide.with(this.context)
        .load(if (uri != null && uri.isContent()) Uri.parse(uri) else uri)
        .thumbnail(thumbnail)
        .error(R.drawable.ic_img_failed)
        .into(this)
}


/**
 * size is a limit in KiB, compared against the PNG length; a bitmap already within it is returned
 * unchanged.
 */
suspend fun Bitmap.reSize(size: Long): Bitmap {
    val maxSize = size * 1024
    val bytesSize = this.size
    if (bytesSize <= maxSize) return this
    // 压到20%
    var scale = maxSize * 1f / bytesSize
    // Example: a 500 KiB PNG with size 100 gives scale 0.2. A 2000 KiB PNG would give 0.05, which
    // is raised to the 0.2 floor.
    if (scale < 0.2f) scale = 0.2f
    var temp = Bitmap.createScaledBitmap(this, (this.width * scale).toInt(), (this.height * scale).toInt(), true)

    if (temp.size <= maxSize) return temp

    return withContext(Dispatchers.IO) {
        // Each pass shrinks both sides by 10% and re-encodes to measure the result; the loop ends
        // only once the PNG fits.
        while (temp.size > maxSize) {
            temp = Bitmap.createScaledBitmap(temp, (temp.width * 0.9f).toInt(), (temp.height * 0.9f).toInt(), true)
        }
        return@withContext temp
    }
}

fun Bitmap.getBytes(): ByteArray {
    val output = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, output)
    val bytes = output.toByteArray()
    output.reset()
    output.close()
    return bytes
}

fun Bitmap.save(file: File): Boolean {
    return try {
        // use closes the stream even when compress throws; any failure is printed and reported as
        // false.
        FileOutputStream(file).use { fos ->
            this.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
        }
        true
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        false
    }
}

fun Bitmap.save(): Boolean {
    val context = AppProvider.context
    // Inserts an empty row into external images; a null Uri means nothing was created.
    val url = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
    if (url == null) {
        return false
    }
    val stream: OutputStream = context.contentResolver.openOutputStream(url) ?: return false
    val ret = try {
        this.compress(Bitmap.CompressFormat.PNG, 100, stream).also { stream.flush() }
    } catch (e: IOException) {
        false
    } finally {
        stream.close()
    }
    // A failed write leaves no empty row behind.
    if (!ret) context.contentResolver.delete(url, null, null)
    // Once a stream has opened, this bitmap is recycled whether or not the write succeeded, so
    // callers must not use it afterwards. The early returns leave it intact.
    this.recycle()
    return ret
}

fun Bitmap.drawable(): Drawable {
    return BitmapDrawable(AppProvider.context.resources, this)
}

fun Bitmap.roundDrawable(): Drawable {
    return RoundedBitmapDrawableFactory.create(AppProvider.context.resources, this).also {
        it.isCircular = true
    }
}

/**
 * Draws the current drawable at its intrinsic size into a new ARGB_8888 bitmap. A zero size
 * returns null; a negative size makes createBitmap throw, and that error is caught as null too.
 */
val ImageView.bitmap: Bitmap? get() {
    if (drawable == null) {
        return null
    }
    try {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        if (width == 0 || height == 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.draw(canvas)
        return bitmap
    } catch (throwable: Throwable) {
        return null
    }
}

fun View.capture(): Bitmap  {
    // Uses the view's current width and height, so it needs a laid-out view; createBitmap throws
    // for a zero size.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // Starts from fully transparent pixels, so areas the view does not draw stay clear.
    bitmap.eraseColor(0)
    this.draw(Canvas(bitmap))
    return bitmap
}

/**
 * Encodes the whole bitmap to PNG on every read, so each check in reSize costs a full compression.
 */
val Bitmap.size: Int get() = this.getBytes().size
