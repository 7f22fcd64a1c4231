/*
 * Subscriber for the view-count call that adds nothing to SilentObserver.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.network.base.SilentObserver

class VoidObserver : SilentObserver<Any>()
