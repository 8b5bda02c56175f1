/*
 * Stores the API base URL in preferences and lets a long press edit it in a dialog. Net rebuilds
 * its Retrofit once the stored value differs.
 */
package com.brarato.net

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.brarato.base.cache.pref

/**
 * The API server's address, kept in preferences.
 */
object Environment {

    var baseUrl: String by pref("https://www.app-service.example/api/v1/")

    /** 长按切换服务器地址 */
    fun showPicker(view: View) {
        view.setOnLongClickListener {
            val input = EditText(view.context).apply { setText(baseUrl) }
            AlertDialog.Builder(view.context)
                .setTitle("服务器地址")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ -> baseUrl = input.text.toString() }
                .show()
            // Returning true consumes the long click.
            true
        }
    }
}
