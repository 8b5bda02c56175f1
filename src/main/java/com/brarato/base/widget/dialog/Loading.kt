/*
 * Modal spinner dialog. show builds it, sets a ProgressBar as its content, stops it from being
 * cancelled and returns it, so the caller must dismiss it.
 */
package com.brarato.base.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

class Loading private constructor(activity: Activity) : Dialog(activity) {

    companion object {
        fun show(activity: Activity) = Loading(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }
}
