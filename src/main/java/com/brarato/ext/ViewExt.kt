/*
 * View and text helpers: visibility, rounded outlines, window alpha, clickable coloured spans
 * joined by RichText, and parsing a string as a JSON object.
 */
package com.brarato.ext

import android.app.Activity
import android.content.Context
import android.graphics.Outline
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun Context.findColor(@ColorRes id: Int) = ContextCompat.getColor(this, id)

fun View.onClick(block: (View) -> Unit) = setOnClickListener(block)

fun View.setVisible(visible: Boolean) {
    // Uses GONE rather than INVISIBLE, so a hidden view takes no space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** 圆角，radius 单位 dp */
fun View.setCorner(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) =
            outline.setRoundRect(0, 0, view.width, view.height, radius * view.resources.displayMetrics.density)
    }
    // Without this, the outline only shapes the shadow and the children are not clipped.
    clipToOutline = true
}

fun setWindowAlpha(activity: Activity, alpha: Float) {
    activity.window.attributes = activity.window.attributes.apply { this.alpha = alpha }
}

/** 可点击的彩色文字 */
fun String.click(color: Int, onClick: () -> Unit): CharSequence = SpannableString(this).apply {
    // The span covers the whole string. The TextView needs a link movement method for clicks to
    // reach it.
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick()

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

@Suppress("FunctionName")
fun String.RichText(vararg parts: CharSequence): CharSequence =
    parts.fold(SpannableStringBuilder(this)) { builder, part -> builder.append(part) }

/**
 * Throws when the string is not a JSON object.
 */
fun String.toJsonObject(): JsonObject = JsonParser.parseString(this).asJsonObject
