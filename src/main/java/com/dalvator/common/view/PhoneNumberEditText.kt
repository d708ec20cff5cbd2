/*
 * A numeric text field that rewrites its text into groups of 3, 4 and 4 digits separated by spaces
 * while the user types; the 13-character limit leaves room for 11 digits and two spaces.
 */
package com.dalvator.common.view

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet

class PhoneNumberEditText : MyEditTextWithCloseBtn {

    constructor(context: Context): super(context) {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(13))// limit edittext length 13
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(13))// limit edittext length 13
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(13))// limit edittext length 13
    }

    /**
     * 可用于控制输入框输入手机号码的格式
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)

        s?.let {
            if (s.isNotEmpty()) {
                val ds = StringBuilder()

                // Characters at indexes 3 and 8, the separator positions, are kept as they are,
                // and spaces elsewhere are dropped. When the builder reaches length 4 or 9 without
                // ending in a space, a space is inserted before the last character, so typing 1381
                // becomes 138 1.
                for (i in 0 until s.length) {
                    if (i == 3 || i == 8) {
                        ds.append(s[i])
                    } else if (s[i] != ' ') {
                        ds.append(s[i])
                    }
                    if (ds.length == 4 || ds.length == 9) {
                        if (ds[ds.length - 1] != ' ') {
                            ds.insert(ds.length - 1, ' ')
                        }
                    }
                }

                // The cursor goes after the edited character. It moves one further when input
                // lands on a space at start, and one back when a character was deleted: typing the
                // fourth digit gives start 3 and selection 5, just after 138 1.
                var selection = start + 1

                // setText calls onTextChanged again; on that pass the text is already formatted,
                // so this check ends the recursion.
                if (ds.toString() != s.toString()) {
                    if (ds[start] == ' ') {
                        if (before == 0) {
                            selection++
                        } else {
                            selection--
                        }
                    } else {
                        if (before == 1) {
                            selection--
                        }
                    }
                    setText(ds.toString())
                    setSelection(selection)
                }
            }
        }
    }

}
