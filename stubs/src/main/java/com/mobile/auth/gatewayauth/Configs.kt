/*
 * Stand-in for the one-click phone sign-in SDK (a carrier sign-in service, not served by any
 * registry): the page's configuration objects, with the setters this app calls.
 */
package com.mobile.auth.gatewayauth

import android.content.Context
import android.view.View
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate

interface TokenResultListener {
    fun onTokenSuccess(result: String?)
    fun onTokenFailed(result: String?)
}

fun interface AuthUIControlClickListener {
    fun onClick(code: String, context: Context, jsonString: String?)
}

fun interface CustomInterface {
    fun onClick(context: Context)
}

class AuthUIConfig private constructor(val values: Map<String, Any>) {

    class Builder {
        private val values = mutableMapOf<String, Any>()
        private fun set(key: String, value: Any) = apply { values[key] = value }

        fun setLogBtnText(v: String) = set("logBtnText", v)
        fun setStatusBarHidden(v: Boolean) = set("statusBarHidden", v)
        fun setNavReturnImgPath(v: String) = set("navReturnImgPath", v)
        fun setLogBtnBackgroundPath(v: String) = set("logBtnBackgroundPath", v)
        fun setLogBtnTextColor(v: Int) = set("logBtnTextColor", v)
        fun setLogBtnTextSizeDp(v: Int) = set("logBtnTextSizeDp", v)
        fun setLogoImgPath(v: String) = set("logoImgPath", v)
        fun setNavColor(v: Int) = set("navColor", v)
        fun setNavText(v: String) = set("navText", v)
        fun setNavTextSizeDp(v: Int) = set("navTextSizeDp", v)
        fun setNavTextColor(v: Int) = set("navTextColor", v)
        fun setLogoHeight(v: Int) = set("logoHeight", v)
        fun setLogoWidth(v: Int) = set("logoWidth", v)
        fun setNumberSizeDp(v: Int) = set("numberSizeDp", v)
        fun setNumberColor(v: Int) = set("numberColor", v)
        fun setSloganHidden(v: Boolean) = set("sloganHidden", v)
        fun setLogoOffsetY(v: Int) = set("logoOffsetY", v)
        fun setNumFieldOffsetY(v: Int) = set("numFieldOffsetY", v)
        fun setLogBtnOffsetY(v: Int) = set("logBtnOffsetY", v)
        fun setSwitchAccText(v: String) = set("switchAccText", v)
        fun setSwitchAccTextSizeDp(v: Int) = set("switchAccTextSizeDp", v)
        fun setSwitchOffsetY(v: Int) = set("switchOffsetY", v)
        fun setSwitchAccTextColor(v: Int) = set("switchAccTextColor", v)
        fun setVendorPrivacyPrefix(v: String) = set("vendorPrivacyPrefix", v)
        fun setVendorPrivacySuffix(v: String) = set("vendorPrivacySuffix", v)
        /**
         * The url is dropped here, so no agreement link is kept; the SDK keeps it to open the
         * agreement page when its name is tapped.
         */
        fun setAppPrivacyOne(name: String, url: String) = set("appPrivacyOne", name)
        fun setAppPrivacyTwo(name: String, url: String) = set("appPrivacyTwo", name)
        /**
         * The base color is dropped here; in the SDK it colors the plain agreement text, while the
         * second value colors the agreement names.
         */
        fun setAppPrivacyColor(base: Int, color: Int) = set("appPrivacyColor", color)
        fun setPrivacyState(v: Boolean) = set("privacyState", v)
        fun setPrivacyOffsetY(v: Int) = set("privacyOffsetY", v)
        fun setCheckboxHidden(v: Boolean) = set("checkboxHidden", v)
        fun setProtocolGravity(v: Int) = set("protocolGravity", v)
        fun setUncheckedImgPath(v: String) = set("uncheckedImgPath", v)
        fun setCheckedImgPath(v: String) = set("checkedImgPath", v)
        fun setLogBtnHeight(v: Int) = set("logBtnHeight", v)
        fun setPrivacyTextSize(v: Int) = set("privacyTextSize", v)
        fun create() = AuthUIConfig(values)
    }
}

class AuthRegisterViewConfig private constructor() {

    object RootViewId {
        const val ROOT_VIEW_ID_BODY = 1
    }

    class Builder {
        /**
         * The view, root id and listener are all ignored, so this config adds nothing to the page,
         * whereas the SDK shows the given view and calls the listener on a click.
         */
        fun setView(view: View) = this
        fun setRootViewId(id: Int) = this
        fun setCustomInterface(listener: CustomInterface) = this
        fun build() = AuthRegisterViewConfig()
    }
}

class AuthRegisterXmlConfig private constructor(val layout: Int, val delegate: AbstractPnsViewDelegate) {

    class Builder {
        private var layout = 0
        private lateinit var delegate: AbstractPnsViewDelegate

        fun setLayout(layout: Int, delegate: AbstractPnsViewDelegate) = apply {
            this.layout = layout
            this.delegate = delegate
        }

        fun build() = AuthRegisterXmlConfig(layout, delegate)
    }
}
