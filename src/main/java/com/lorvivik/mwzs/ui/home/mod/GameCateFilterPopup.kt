/*
 * Shows a full-screen filter panel for a game category list, with radio groups for network,
 * language and version type and a three-column grid of five size ranges. Starting values come in
 * through the constructor and are shown as checked when the panel opens. After that, the radio
 * listeners and grid taps overwrite the four int fields, where 0 means no choice. Tapping OK logs
 * analytics events for the checked language and version buttons, passes the four values to the
 * listener set through setFilterListener, and dismisses the panel; reset clears the choices but
 * keeps the panel open.
 */
package com.lorvivik.mwzs.ui.home.mod

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.witget.popu.BasePopup
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.CommonItemDecoration
import com.lorvivik.mwzs.utils.RecyclerViewHelper

/**
 * 游戏分类列表筛选PopupWindow
 */
class GameCateFilterPopup(
        context: Context,
        private var mNetType: Int = 0,
        private var mLanguage: Int = 0,
        private var mSizeType: Int = 0,
        private var mVersionType: Int = 0,
        private val showVersionType: Boolean = true,
        private val showNetType:Boolean=true,
        private val showSizeType:Boolean=true
) : BasePopup(context, R.layout.popu_game_cate_filter) {

    /**
     * Single callback, replaced on each setFilterListener call. Its argument order is net,
     * version, language, size, unlike the constructor's net, language, size, version, so callers
     * must map the values by name.
     */
    private var filterListener: ((netType: Int, versionType: Int, languageType: Int, sizeType: Int) -> Unit)? =
            null

    /**
     * Grid position of the highlighted size, kept at mSizeType minus one; -1 matches no
     * adapterPosition, so every cell draws gray.
     */
    private var selectedSizeIndex = -1

    init {

        // The popup fills the screen, and tapping the view with id placeHolder dismisses it
        // without calling the listener, so leaving that way never reports the current choices.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setAnimationStyle(R.style.popup_from_top_anim)

        with(contentView) {
            findViewById<View>(R.id.placeHolder).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.tv_reset).setOnClickListener {
                // clearCheck reports -1 to the change listeners, which match no branch, so the
                // fields are zeroed by hand below; the grid is then refreshed so it redraws with
                // no highlight.
                findViewById<RadioGroup>(R.id.rg_net).clearCheck()
                findViewById<RadioGroup>(R.id.rg_language_type).clearCheck()
                findViewById<RadioGroup>(R.id.rg_version_type).clearCheck()
                mNetType = 0
                mLanguage = 0
                mSizeType = 0
                mVersionType = 0
                selectedSizeIndex = -1
                findViewById<RecyclerView>(R.id.rv_size).adapter?.notifyDataSetChanged()

            }
            // Hidden sections are still filled, and their passed-in values still go back unchanged
            // on OK, since nothing here zeroes them.
            if(!showVersionType){
                findViewById<TextView>(R.id.tv_version_title).gone()
                findViewById<RadioGroup>(R.id.rg_version_type).gone()
            }
            if(!showNetType){
                findViewById<TextView>(R.id.tv_net_title).gone()
                findViewById<RadioGroup>(R.id.rg_net).gone()
            }
            RecyclerViewHelper.setupRecyclerView(findViewById<RecyclerView>(R.id.rv_size))
            if(!showSizeType){

                findViewById<TextView>(R.id.tv_size_title).gone()
                findViewById<RecyclerView>(R.id.rv_size).gone()

            }

            findViewById<RecyclerView>(R.id.rv_size).layoutManager = GridLayoutManager(context, 3)
            findViewById<RecyclerView>(R.id.rv_size).addItemDecoration(
                    CommonItemDecoration(36, 14, 14))
            val adapter = object : BaseSingleItemAdapter<String>(
                    R.layout.item_pop_game_cate_filter,
                    arrayOf("20M以下", "20-50M", "50-100M", "100-500M","500M以上")
            ) {
                // Each rebind compares the row position with selectedSizeIndex to pick the
                // highlighted or plain background and text color, which is why every selection
                // change calls notifyDataSetChanged.
                override fun convert(helper: BaseViewHolder, item: String) {
                    helper.getView<TextView>(R.id.text).let {
                        it.text = item
                        it.setBackgroundResource(if (selectedSizeIndex == helper.adapterPosition) R.drawable.shape_solid_blue_light_r2 else R.drawable.shape_solid_gray_r2)
                        it.setTextColor(ContextCompat.getColor(context, if (selectedSizeIndex == helper.adapterPosition) R.color.common_blue else R.color.text_color_main))
                    }
                }
            }
            // Sizes are stored one-based so that 0 can mean none: tapping position 0 sets 1, and
            // position 4 sets 5.
            adapter.setOnItemClickListener { _, _, position ->
                selectedSizeIndex = position
                mSizeType = position + 1
                adapter.notifyDataSetChanged()
            }
            findViewById<RecyclerView>(R.id.rv_size).adapter = adapter
            // Restores a passed-in size, e.g. mSizeType 3 highlights index 2. A value above 5
            // gives an index with no matching row, so nothing is highlighted, but the value is
            // still returned.
            if (mSizeType != 0) {
                selectedSizeIndex = mSizeType - 1;
                adapter.notifyDataSetChanged()
            }

            // These initial checks run before the change listeners are attached, so they only
            // update the view, since the fields already hold these values. Codes with no branch
            // leave the group unchecked.
            when (mNetType) {
                1 -> {
                    findViewById<RadioGroup>(R.id.rg_net).check(R.id.rb_online)
                }
                2 -> {
                    findViewById<RadioGroup>(R.id.rg_net).check(R.id.rb_offline)
                }
            }


            // Language codes are 1, 2 and 4, the same three values that the listener below writes
            // back.
            when (mLanguage) {
                1 -> {
                    findViewById<RadioGroup>(R.id.rg_language_type).check(R.id.rb_chinese)
                }
                2 -> {
                    findViewById<RadioGroup>(R.id.rg_language_type).check(R.id.rb_english)
                }
                4 -> {
                    findViewById<RadioGroup>(R.id.rg_language_type).check(R.id.rb_other)
                }
            }

            when (mVersionType) {
                1 -> {

                    findViewById<RadioGroup>(R.id.rg_version_type).check(R.id.rb_mod)
                }
                2 -> {
                    findViewById<RadioGroup>(R.id.rg_version_type).check(R.id.rb_bt)
                }
                3 -> {
                    findViewById<RadioGroup>(R.id.rg_version_type).check(R.id.rb_original)
                }
            }

            // Each listener maps the checked button id back to the code used when restoring, so a
            // chosen value round-trips when it is passed into a new popup.
            findViewById<RadioGroup>(R.id.rg_version_type).setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_mod -> {
                        mVersionType = 1
                    }
                    R.id.rb_bt -> {
                        mVersionType = 2
                    }
                    R.id.rb_original -> {
                        mVersionType = 3
                    }
                }
            }


            findViewById<RadioGroup>(R.id.rg_net).setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_online -> {
                        mNetType = 1
                    }
                    R.id.rb_offline -> {
                        mNetType = 2
                    }
                }
            }

            findViewById<RadioGroup>(R.id.rg_language_type).setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb_chinese -> {
                        mLanguage = 1
                    }
                    R.id.rb_english -> {
                        mLanguage = 2
                    }
                    R.id.rb_other -> {
                        mLanguage = 4
                    }
                }
            }
            
            // Analytics names come from the buttons' checked state, not from the fields, and only
            // language and version are logged. Nothing is sent for a group that has no checked
            // button.
            findViewById<TextView>(R.id.tv_ok).setOnClickListener {

                val languageE = run {
                    if (findViewById<RadioButton>(R.id.rb_chinese).isChecked) {
                        "lg_chinese"
                    } else if (findViewById<RadioButton>(R.id.rb_english).isChecked) {
                        "lg_english"
                    } else if (findViewById<RadioButton>(R.id.rb_other).isChecked) {
                        "lg_others"
                    } else {
                        null
                    }
                }
                languageE?.let {
                    UMengHelper.onEvent(context,languageE)
                }

                val dataTypeE = run {
                    if (findViewById<RadioButton>(R.id.rb_mod).isChecked) {
                        "type_mod"
                    } else if (findViewById<RadioButton>(R.id.rb_bt).isChecked) {
                        "type_bt"
                    } else if (findViewById<RadioButton>(R.id.rb_original).isChecked) {
                        "type_original"
                    } else {
                        null
                    }
                }
                dataTypeE?.let {
                    UMengHelper.onEvent(context,dataTypeE)
                }

                // The listener is optional; if none is set, the choices are dropped on dismiss.
                filterListener?.invoke(mNetType, mVersionType, mLanguage, mSizeType)

                dismiss()
            }
        }
    }


    /**
     * Returns this so the call can be chained right after construction.
     */
    fun setFilterListener(l: (netType: Int, versionType: Int, languageType: Int, sizeType: Int) -> Unit): GameCateFilterPopup {
        this.filterListener = l
        return this
    }

}
