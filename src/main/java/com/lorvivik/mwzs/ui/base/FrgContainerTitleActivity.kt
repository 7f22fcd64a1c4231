/*
 * Variant of the fragment host that uses the base layout's title bar. It has no layout of its own,
 * puts the fragment in fl_content and takes the title from the intent. start writes the parent's
 * extras plus the title, and startWithBundle is the same call.
 */
package com.lorvivik.mwzs.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorvivik.mwzs.R

/**
 * 带标题栏的Fragment承载页：标题显示在基础布局的标题栏，Fragment放入内容区
 */
class FrgContainerTitleActivity : FrgContainerActivity() {

    override fun isBaseLayoutEnabled(): Boolean = true

    /**
     * 0 leaves the base layout in charge, so the container id must exist in it.
     */
    override fun getLayoutId3(): Int = 0

    override fun getContainerId(): Int = R.id.fl_content

    override fun initView2() {
        // A missing title shows as blank text.
        setCenterTitle(intent.getStringExtra(KEY_TITLE) ?: "")
    }

    /**
     * The companion is named LAUNCHER, so Java calls it as
     * FrgContainerTitleActivity.LAUNCHER.start.
     */
    companion object LAUNCHER {

        fun start(context: Context, name: String, title: String, args: Bundle? = null) {
            val intent = Intent(context, FrgContainerTitleActivity::class.java)
                    .putExtra(FrgContainerActivity.KEY_FRAGMENT_NAME, name)
                    .putExtra(FrgContainerActivity.KEY_TITLE, title)
            if (args != null) intent.putExtra(FrgContainerActivity.KEY_ARGS, args)
            context.startActivity(intent)
        }

        fun startWithBundle(context: Context, name: String, title: String, args: Bundle?) =
                start(context, name, title, args)
    }
}
