/*
 * Holds the signed-in user's data. refreshRequests fetches it, keeps permission codes, employees
 * and default city ids in memory, replaces the LitePal city and dictionary tables, and saves the
 * config. Lookups such as getDefaultCity read those lists and tables. logout clears the in-memory
 * lists and the cached session. The lists stay empty until the first refresh finishes, and they
 * are empty again after logout.
 */
package com.brarato.common

import android.app.Activity
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.pref
import com.brarato.modules.usercenter.service.UserApi
import com.brarato.net.Net
import com.brarato.net.NetErrorHandler
import com.brarato.service.entity.litepal.CityData
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.service.entity.litepal.DictData
import com.brarato.service.entity.litepal.BankData
import com.brarato.service.entity.litepal.CountryData
import com.brarato.service.entity.litepal.DemandHouseTypeData
import com.brarato.service.entity.litepal.DemandPointData
import com.brarato.service.entity.litepal.FlatmateTypeData
import com.brarato.service.entity.litepal.HouseModelData
import com.brarato.service.entity.litepal.HouseStateData
import com.brarato.service.entity.litepal.IdCardTypeData
import com.brarato.service.entity.litepal.JobData
import com.brarato.utils.NetCallUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.litepal.LitePal

data class Employee(val employeeId: Int, val firstName: String?)

data class Config(val tappBaseUrl: String, val downloadUrl: String)

/** The signed-in user's data, as the server sends it */
data class UserData(
    val permissionCodes: List<String>,
    val employees: List<Employee>,
    val cities: List<CityData>,
    /** ids of the cities the user works in; the first is the default */
    val defaultCities: List<String>,
    val dicts: Map<String, List<DictData>>?,
    val config: Config?
)

object UserManager {

    /**
     * Maps each dictionary name from the server to its LitePal table class; a name missing here
     * makes the refresh throw.
     */
    private val dictTables = mapOf(
        "flatmateType" to FlatmateTypeData::class.java,
        "demandHouseType" to DemandHouseTypeData::class.java,
        "demandPoint" to DemandPointData::class.java,
        "idCardType" to IdCardTypeData::class.java,
        "country" to CountryData::class.java,
        "job" to JobData::class.java,
        "houseModel" to HouseModelData::class.java,
        "houseState" to HouseStateData::class.java,
        "bank" to BankData::class.java
    )

    var permissionCodes: List<String> = emptyList()
        private set
    private var employees: List<Employee> = emptyList()
    private var defaultCities: List<String> = emptyList()
    /**
     * Kept in preferences, so unlike the lists it survives restarts and logout.
     */
    var downloadUrl: String by pref("")
        private set

    /**
     * Loads the signed-in user's data from the server; with dicts, the dictionary tables and the
     * config as well.
     */
    fun refreshRequests(dicts: Boolean = true) {
        // Each call starts a new main-thread coroutine. Any failure, from the request or from the
        // database, is shown by NetErrorHandler and leaves whatever was already saved in place.
        MainScope().launch(NetErrorHandler) {
            val data = Net.jsonRetrofit.create(UserApi::class.java).userData(dicts)
            permissionCodes = data.permissionCodes
            employees = data.employees
            defaultCities = data.defaultCities
            // Old rows are deleted first so that repeated refreshes don't duplicate cities.
            LitePal.deleteAll(CityData::class.java)
            data.cities.forEach { it.save() }
            data.dicts?.forEach { (name, rows) ->
                val table = dictTables.getValue(name)
                LitePal.deleteAll(table)
                // Each row becomes a new instance built with the table's no-argument constructor
                // and carries only key and name.
                rows.forEach { table.getDeclaredConstructor().newInstance().apply { key = it.key; this.name = it.name }.save() }
            }
            // When a config is present, it replaces the ConfigData rows with a single row.
            data.config?.let {
                LitePal.deleteAll(ConfigData::class.java)
                ConfigData(it.tappBaseUrl).save()
                downloadUrl = it.downloadUrl
            }
        }
    }

    fun getEmployees() = employees

    /** Whether the city is one of the user's cities */
    fun existsDefaultCity(cityId: String) = cityId in defaultCities

    /**
     * Example: defaultCities ["12", "7"] looks up the stored city whose cityId is "12". An empty
     * list or no matching row gives null.
     */
    fun getDefaultCity(): CityData? = defaultCities.firstOrNull()?.let { id ->
        LitePal.findAll(CityData::class.java).firstOrNull { it.cityId == id }
    }

    /** Clears the session, then calls back. */
    fun logout(activity: Activity, callback: () -> Unit) {
        // Pending calls are cancelled before the token is cleared; the stored tables and
        // downloadUrl stay as they are.
        NetCallUtil.cancelAllRequests()
        UserCache.saveToken(null)
        UserCache.user = null
        UserCache.isDemo = false
        permissionCodes = emptyList()
        employees = emptyList()
        defaultCities = emptyList()
        callback()
    }
}
