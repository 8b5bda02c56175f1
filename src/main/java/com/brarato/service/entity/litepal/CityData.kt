package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.LitePalSupport

/**
 * LitePal row holding a cityId and chName; findIdByName scans every stored row for the name.
 */
class CityData(var cityId: String = "", var chName: String = "") : LitePalSupport() {

    companion object {
        /** "" when no stored city has that name */
        fun findIdByName(name: String): String =
            LitePal.findAll(CityData::class.java).firstOrNull { it.chName == name }?.cityId ?: ""
    }
}
