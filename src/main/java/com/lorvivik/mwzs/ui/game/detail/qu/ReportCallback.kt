/*
 * Declares a two-method listener for confirming or cancelling an action.
 */
package com.lorvivik.mwzs.ui.game.detail.qu

interface ReportCallback {
    fun onConfirm()
    fun onCancel()
}
