/*
 * Builds alert dialogs. title and positiveTxt are set by chained calls and read only when a show
 * method runs, so set them first. The content-only show uses the stored title (or an empty one), a
 * "取消" button and positiveTxt. Buttons with a null listener just close the dialog.
 */
package com.brarato.base.widget.dialog

import android.app.AlertDialog
import android.content.Context

class TipDialog(private val context: Context) {

    private var title: String? = null
    private var positiveTxt = "确定"

    fun title(title: String) = apply { this.title = title }

    fun positiveTxt(text: String) = apply { positiveTxt = text }

    /** Cancel and confirm buttons; callback runs on confirm. */
    fun show(title: String, content: String, left: String, right: String, callback: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(content)
            .setNegativeButton(left, null)
            .setPositiveButton(right) { _, _ -> callback() }
            .show()
    }

    fun show(content: String, callback: () -> Unit) = show(title ?: "", content, "取消", positiveTxt, callback)

    /** One button that only closes the tip. */
    fun showTip(title: String, content: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(positiveTxt, null)
            .show()
    }
}
