/*
 * Picks the city id to use by trying sources in order: the last saved id in the "flutter_cache"
 * preferences, then the located city name from Configs.city when fine location is granted, then
 * the user's default city. The last resort is the first CityData row in LitePal. Every candidate
 * except the last must pass UserManager.existsDefaultCity.
 */
package com.brarato.utils

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.cache.Configs
import com.brarato.base.context.AppProvider
import com.brarato.common.UserManager
import com.brarato.ext.hasGrant
import com.brarato.service.entity.litepal.CityData
import org.litepal.LitePal

class LocationApi {

    /**
     * Lazy, so the preferences are opened on first use.
     */
    private val prefs: SharedPreferences by lazy {
        AppProvider.context.getSharedPreferences(
            "flutter_cache", Context.MODE_PRIVATE
        )
    }

    fun getCurrCityId(context: Context): String {
        val lastCity = prefs.getString("create_house_last_city_id", "")

        if (!lastCity.isNullOrEmpty() && UserManager.existsDefaultCity(lastCity)) {
            return lastCity
        }

        val locationGrant =
            context.hasGrant(Manifest.permission.ACCESS_FINE_LOCATION)
        if (locationGrant && Configs.city.isNotEmpty()) {
            // Turns the located city name into an id through a CityData lookup.
            val locCityId: String = CityData.findIdByName(Configs.city)
            if (UserManager.existsDefaultCity(locCityId)) {
                return locCityId
            }
        }

        UserManager.getDefaultCity()?.let {
            if (UserManager.existsDefaultCity(it.cityId)) {
                return it.cityId
            }
        }

        //如果默认城市也有问题，则采用所有城市里的第一个
        val cities = LitePal.findAll(CityData::class.java)
        // This last fallback skips the existsDefaultCity check.
        return cities[0].cityId

    }

}
