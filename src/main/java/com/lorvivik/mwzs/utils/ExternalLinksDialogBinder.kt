/*
 * Fills a dialog's list with the titles of the given external address entries and opens the chosen
 * entry's url after dismissing the dialog; a separate ok button only dismisses.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.ExternalAddressEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter

/**
 * Binds the external links dialog; only non-empty http links are listed.
 */
internal class ExternalLinksDialogBinder(private val context: Context,
                                          private val list: ArrayList<ExternalAddressEntity>
) : (DialogInterface, View) -> Unit {

    override fun invoke(dialog: DialogInterface, view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        val adapter = object : BaseSingleItemAdapter<ExternalAddressEntity>(R.layout.item_no_copyright) {
            override fun convert(helper: BaseViewHolder, item: ExternalAddressEntity) {
                helper.setText(R.id.textView, item.title)
            }
        }
        // Only urls beginning with http are kept, so one beginning with https passes while an
        // empty or ftp url is dropped.
        adapter.setNewData(list.filter { it.url.isNotEmpty() && it.url.startsWith("http") })
        adapter.setOnItemClickListener { _, _, position ->
            dialog.dismiss()
            // Position indexes the adapter's filtered data, not the constructor list, so it stays
            // correct when the filter removed entries.
            AppUtils.openLink(context, adapter.data[position].url)
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Checks the constructor list, not the filtered one, so the title is hidden only when no
        // entries were passed at all.
        view.findViewById<TextView>(R.id.tv_title).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener { dialog.dismiss() }
    }
}
