package com.brarato.net

import android.app.Activity
import com.brarato.base.widget.dialog.Loading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Shows the loading dialog while block runs; its errors go to NetErrorHandler.
 */
fun Activity.loading(block: suspend CoroutineScope.() -> Unit) {
    val dialog = Loading.show(this)
    MainScope().launch(NetErrorHandler) {
        try {
            block()
        } finally {
            dialog.dismiss()
        }
    }
}
