package com.brarato.base.utils

object PhoneJudgeUtils {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
    fun isPhoneNum(phone: String?): Boolean = phone != null && Regex("^1[3-9]\\d{9}$").matches(phone)
}
