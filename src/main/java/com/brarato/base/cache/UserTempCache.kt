package com.brarato.base.cache

/**
 * Keeps what a pending registration needs while the demo account is in use.
 */
object UserTempCache {

    private var tempToken: String? by pref<String?>("")
    private var activityFlag: Int by pref(0)

    fun saveActivityFlag(flag: Int) {
        activityFlag = flag
    }

    fun saveToken(token: String) {
        tempToken = token
    }

    fun getToken(): String = tempToken ?: ""

    fun clearToken() {
        tempToken = null
    }
}
