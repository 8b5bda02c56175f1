package com.brarato.service.entity.response

data class User(
    val id: Int = 0,
    val companyId: Int = 0,
    val employeeId: Int = 0,
    val superflag: Int = 0,
    val photoFull: String? = null,
    val userName: String? = null,
    val mobilePhone: String? = null,
    val access_token: String? = null,
    /** WeChat session, given when the WeChat account is not bound (id -1) */
    val session: String? = null,
    /** 0: not registered, 1 and 2: registered, 1000: registration to complete */
    val activityFlag: Int = 0
)
