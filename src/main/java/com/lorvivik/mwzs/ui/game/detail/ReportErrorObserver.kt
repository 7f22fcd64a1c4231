/*
 * Subscriber for download error reports that adds nothing to SilentObserver.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.network.base.SilentObserver

class ReportErrorObserver : SilentObserver<Any>()
