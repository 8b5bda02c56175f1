/*
 * View helpers: dp conversion, layout-param constants, a theme-coloured cursor and toast-backed
 * messages.
 */
package com.brarato.base.utils.ext

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.EditText
import com.brarato.base.cache.ThemeCache
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.toast

/**
 * Rounds to the nearest pixel: 3.dp at density 2.75 gives 3*2.75+0.5 = 8.75, so 8.
 */
val Int.dp: Int get() = (this * AppProvider.context.resources.displayMetrics.density + 0.5f).toInt()

fun matchParent() = ViewGroup.LayoutParams.MATCH_PARENT

fun wrapContent() = ViewGroup.LayoutParams.WRAP_CONTENT

/** 光标使用主题色 */
fun EditText.setCursorThemeColor() {
    textCursorDrawable = GradientDrawable().apply {
        setColor(ThemeCache.primary)
        setSize(2.dp, 0)
    }
}

/**
 * Errors and plain messages both show as the same short toast.
 */
fun Context.showError(msg: String) = toast(msg)

fun Context.showMsg(msg: String) = toast(msg)
