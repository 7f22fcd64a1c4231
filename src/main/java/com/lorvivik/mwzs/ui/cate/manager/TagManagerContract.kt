/*
 * Declares the tag-manager MVP pair: the presenter saves a tag-id string and the view is told the
 * resulting checked state.
 */
package com.lorvivik.mwzs.ui.cate.manager

import com.lorvivik.mwzs.ui.base.mvp.MvpContract.MvpPresenter
import com.lorvivik.mwzs.ui.base.mvp.MvpContract.MvpView

interface TagManagerContract {

    interface TagManagerView : MvpView {
        fun onTagsSaved(isSaved: Boolean)
    }

    interface TagManagerPresenter : MvpPresenter {
        fun saveTags(tagIds: String, checked: Boolean)
    }
}
