/*
 * Dismissing the guide clears the detail guide flag in the app config, and showing it does
 * nothing.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ui.witget.guide_view.GuideBuilder

class GuideVisibilityListener: GuideBuilder.OnVisibilityChangedListener{

    override fun onDismiss() {
        SLApp.config.setShowDetailGuide(false)
    }

    override fun onShown() {

    }

}
