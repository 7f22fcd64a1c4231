/*
 * Hosts any fragment chosen by class name. start puts the name and an optional argument bundle in
 * the intent. On a fresh start, onCreate instantiates that class through the fragment factory and
 * puts it in the container. A missing or empty name finishes the activity at once. Subclasses
 * change the layout and the container id.
 */
package com.lorvivik.mwzs.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lorvivik.mwzs.R

/**
 * 承载Fragment的页面（无标题栏）：按类名创建Fragment并传入参数
 */
open class FrgContainerActivity : BaseActivity() {

    override fun getLayoutId3(): Int = R.layout.activity_frg_container

    open fun getContainerId(): Int = R.id.fl_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(KEY_FRAGMENT_NAME)
            if (name.isNullOrEmpty()) {
                finish()
                return
            }
            supportFragmentManager.beginTransaction()
                    .replace(getContainerId(), createFragment(name, intent.getBundleExtra(KEY_ARGS)))
                    .commit()
        }
    }

    private fun createFragment(name: String, args: Bundle?): Fragment {
        // The factory uses the class's no-argument constructor. A name that cannot be instantiated
        // as a Fragment throws Fragment.InstantiationException.
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
        if (args != null) fragment.arguments = args
        return fragment
    }

    companion object {
        const val KEY_FRAGMENT_NAME = "fragment_name"
        /**
         * Read only by the titled subclass; start here never sets it.
         */
        const val KEY_TITLE = "title"
        const val KEY_ARGS = "args"

        fun start(context: Context, name: String, args: Bundle? = null) {
            val intent = Intent(context, FrgContainerActivity::class.java)
                    .putExtra(KEY_FRAGMENT_NAME, name)
            if (args != null) intent.putExtra(KEY_ARGS, args)
            context.startActivity(intent)
        }
    }
}
