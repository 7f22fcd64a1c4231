/*
 * Pager adapter whose offscreen fragments are destroyed with their state saved. titles is
 * optional, but when given it must be at least as long as mFragments, or getPageTitle throws.
 */
package com.lorvivik.mwzs.ui.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class CommonStateAdapter(fm: FragmentManager, private val mFragments: List<Fragment>, private val titles: List<String>? = null)
    : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount() = mFragments.size

    override fun getPageTitle(position: Int) = titles?.get(position)
}
