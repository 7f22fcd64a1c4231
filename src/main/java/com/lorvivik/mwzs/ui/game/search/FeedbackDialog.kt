/*
 * A dialog that lets the user edit a prefilled keyword and pass it back through
 * OnKeywordSubmitListener. initView wires all of it: the edit field starts with the keyword given
 * to the constructor, the clear icon empties the field, and a text watcher shows the icon only
 * while the trimmed text is non-blank. The confirm button checks the trimmed text, closes the
 * dialog and then calls the listener, and the cancel button only closes it.
 */
package com.lorvivik.mwzs.ui.game.search

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.ui.base.dialog.BaseDialog

class FeedbackDialog : BaseDialog {

    val keyword: String
    val listener: OnKeywordSubmitListener

    constructor(context: Context, keyword: String, listener: OnKeywordSubmitListener) : super(context) {
        this.keyword = keyword
        this.listener = listener

    }


    override fun initView() {

        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<REditText>(R.id.et_content).setText("")
        }

        // setText runs before the watcher is added, so the prefilled keyword does not trigger
        // afterTextChanged and the clear icon keeps its layout visibility until the first edit.
        findViewById<REditText>(R.id.et_content).apply {
            setText(keyword)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    // An input of only spaces counts as empty, so the icon is hidden for it.
                    this@FeedbackDialog.findViewById<ImageView>(R.id.iv_clear).visibility = if (TextUtils.isEmpty(editable.trim())) View.INVISIBLE else View.VISIBLE
                }

                override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {

                }
            })
        }

        findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
            // Surrounding whitespace is dropped before the empty check, so the listener never
            // receives a blank or padded keyword.
            val text = findViewById<REditText>(R.id.et_content).text.toString().trim()
            if (text.isEmpty()) {
                context.toast("请输入关键字!")
                return@setOnClickListener
            }
            // The dialog is dismissed before the listener runs, so the callback can open another
            // dialog or show messages on a closed one.
            dismiss()
            listener.onKeywordSubmit(text)
        }

        findViewById<RTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()

        }
    }

    override fun getLayoutId() = R.layout.dialog_search_feedback
    override fun getMDefaultWidth() = 0.8f


    interface OnKeywordSubmitListener {
        fun onKeywordSubmit(keyword: String)
    }

}
