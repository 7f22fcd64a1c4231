/*
 * Pager adapter that keeps every fragment alive. Pages are added or reattached through
 * FragmentPagerAdapter and then shown, while pages that leave are hidden rather than detached, so
 * their views and state persist.
 */
package com.lorvivik.mwzs.ui.base.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CommonPagerAdapter(
    private val fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>? = null)
    : FragmentPagerAdapter(fm) {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return showFragment(container, position)
    }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = titles?.get(position)

    /**
     * Lets the base class find or add the fragment for this position, then shows it in its own
     * transaction so a page hidden by destroyItem becomes visible again.
     */
    fun showFragment(container: ViewGroup, position: Int): Fragment {
        val f = super.instantiateItem(container, position) as Fragment
        fm.beginTransaction().show(f).commitAllowingStateLoss()
        return f
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // 不销毁Fragment，只隐藏
        val fragment = `object` as Fragment
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss()
    }

}
