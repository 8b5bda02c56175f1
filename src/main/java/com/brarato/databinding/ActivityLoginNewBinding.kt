/*
 * View binding for the new login layout. inflate builds the root without a parent, so the layout_
 * attributes on the layout's root are dropped, and the constructor looks each child up by id once.
 * The fields are non-null, so a layout that lacks one of these ids fails when the binding is
 * created.
 */
package com.brarato.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brarato.R

/** View binding of activity_login_new */
class ActivityLoginNewBinding private constructor(val root: View) {

    val background: View = root.findViewById(R.id.background)
    val backBtn: View = root.findViewById(R.id.back_btn)
    val txtTitle: TextView = root.findViewById(R.id.txt_title)
    val loginInput: EditText = root.findViewById(R.id.login_input)
    val loginPwdBtn: TextView = root.findViewById(R.id.login_pwd_btn)
    val txtRegisterTip: TextView = root.findViewById(R.id.txt_register_tip)
    val loginCheckCodeBtn: TextView = root.findViewById(R.id.login_check_code_btn)
    val btnLoginByWx: View = root.findViewById(R.id.btn_login_by_wx)
    val txtWx: TextView = root.findViewById(R.id.txt_wx)
    val privacyText: TextView = root.findViewById(R.id.privacy_text)
    val privacyCheck: ImageView = root.findViewById(R.id.privacy_check)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLoginNewBinding(inflater.inflate(R.layout.activity_login_new, null, false))
    }
}
