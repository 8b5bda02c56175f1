package com.brarato.base.cache

object Configs {
    /** The located city's name. */
    var city: String by pref("")
}
