package com.brarato.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Shows a phone number as it is typed in groups of 3-4-4: "138 0013 8000".
 */
class EditHelper {

    fun watchEditText(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val digits = s.toString().replace(" ", "")
                val formatted = listOf(0..2, 3..6, 7..10).mapNotNull { range ->
                    digits.take(range.last + 1).drop(range.first).ifEmpty { null }
                }.joinToString(" ") + digits.drop(11)
                if (formatted != s.toString()) {
                    editText.removeTextChangedListener(this)
                    editText.setText(formatted)
                    editText.setSelection(formatted.length)
                    editText.addTextChangedListener(this)
                }
            }
        })
    }
}
