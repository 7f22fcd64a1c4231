package com.lorvivik.mwzs.utils

import com.lorvivik.mwzs.entity.event.Event

import com.lorvivik.mwzs.utils.EventBus

object EventBusHelper {
    /**
     * Delegates to the default bus instance, so every caller shares one registry.
     */
    fun post(any: Any) {
        EventBus.getDefault().a(any)
    }

    fun register(any: Any) {
        EventBus.getDefault().c(any)
    }

    fun postEvent(event: Event<*>) {
        EventBus.getDefault().d(event)
    }
}
