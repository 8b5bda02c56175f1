package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.LitePalSupport

class ConfigData(var tappBaseUrl: String = "") : LitePalSupport() {

    companion object {
        /** The stored config's URL of the web pages, "" before the config is loaded */
        val tappBaseUrl: String get() = LitePal.findFirst(ConfigData::class.java)?.tappBaseUrl ?: ""
    }
}
