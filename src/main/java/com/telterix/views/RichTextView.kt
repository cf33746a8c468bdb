/*
 * Converts an HTML string with Html.fromHtml and shows the resulting styled text; plain setText
 * calls still show text unchanged.
 */
package com.telterix.views

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView

/**
 * 显示 HTML 文本的 TextView
 */
class RichTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setRichText(text: String) {
        setText(Html.fromHtml(text))
    }
}
