/*
 * Base for activities that build their own content view. onCreate calls buildView once and sets
 * the result as content, so subclasses can look views up after super.onCreate. It also offers a
 * transparent status bar and a toolbar whose up arrow finishes the activity.
 */
package com.brarato.base.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

abstract class BaseActivity : AppCompatActivity() {

    val context: Context get() = this

    abstract fun buildView(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(buildView())
    }

    /** 内容延伸到透明的状态栏下 */
    fun setImmersiveBar() {
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun setToolbar(title: String, toolbar: Toolbar) {
        toolbar.title = title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
