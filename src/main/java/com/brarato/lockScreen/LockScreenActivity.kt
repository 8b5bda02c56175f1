package com.brarato.lockScreen

import android.os.Bundle
import android.view.View
import com.brarato.MainActivity
import com.brarato.R
import com.brarato.base.ui.BaseActivity
import com.brarato.ext.onClick

/**
 * 锁屏。isFinish: unlocking only closes the lock and shows the page under it; otherwise the home
 * page opens.
 */
class LockScreenActivity : BaseActivity() {

    override fun buildView(): View = layoutInflater.inflate(R.layout.activity_lock_screen, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btn_unlock).onClick {
            if (!intent.getBooleanExtra("isFinish", false)) MainActivity.open(this)
            finish()
        }
    }
}
