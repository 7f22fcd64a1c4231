package com.lorvivik.mwzs.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView

/**
 * 标签页内容不可用时显示的空状态
 */
class EmptyTabFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        SimpleMultiStateView(inflater.context).apply { showEmptyView() }
}
