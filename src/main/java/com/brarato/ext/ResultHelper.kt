/*
 * Sends permission requests from a FragmentActivity through one ForResultFragment kept under TAG.
 * It also offers grant and rationale checks over a whole list of permissions.
 */
package com.brarato.ext

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

private const val TAG = "ResultHelper"

/**
 * 调用请求权限
 */
fun FragmentActivity.requestPermission(
    permissions: Array<out String>,
    purpose: String,
    callback: (isAllGrant: Boolean) -> Unit
) {
    getRoute().getPermissions(permissions, purpose, callback)
}

/**
 * Reuses the fragment found under TAG, or adds one and runs pending transactions so that it is
 * added before it is returned.
 */
fun FragmentActivity.getRoute(): ForResultFragment {

    var resultFragment = this.supportFragmentManager.findFragmentByTag(TAG)
    if (resultFragment == null) {
        resultFragment = ForResultFragment()
        this.supportFragmentManager.beginTransaction().add(resultFragment, TAG)
            .commitAllowingStateLoss()
        this.supportFragmentManager.executePendingTransactions()
    }

    return resultFragment as ForResultFragment
}

/**
 * True only when every permission is granted. An empty list yields true.
 */
fun Context.hasGrant(vararg permissions: String) =
    permissions.map { ActivityCompat.checkSelfPermission(this, it) }.all {
        it == PackageManager.PERMISSION_GRANTED
    }

/**
 * True only if the rationale flag is true for every permission.
 */
fun Activity.hasAsked(vararg permissions: String) =
    permissions.map { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }.all { it }
