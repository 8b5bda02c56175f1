/*
 * Holds the signed-in session, with each field kept as a pref in the default file. user is stored
 * as Gson JSON and parsed again on every read, so each get returns a fresh object.
 */
package com.brarato.base.cache

import com.brarato.service.entity.response.User
import com.google.gson.Gson

object UserCache {

    private var accessToken: String? by pref<String?>("")
    var userId: Int by pref(0)
    var companyId: Int by pref(0)
    var employeeId: Int by pref(0)
    var superFlag: Int by pref(0)
    var photo: String? by pref<String?>("")
    var userName: String? by pref<String?>("")
    var userPhone: String? by pref<String?>("")
    var isDemo: Boolean by pref(false)
    private var userJson: String? by pref<String?>(null)

    var user: User?
        get() = userJson?.let { Gson().fromJson(it, User::class.java) }
        set(value) {
            userJson = value?.let { Gson().toJson(it) }
        }

    fun saveToken(token: String?) {
        accessToken = token
    }

    /**
     * Returns "" after the token was cleared with null.
     */
    fun getToken(): String = accessToken ?: ""
}
