/*
 * Thin wrapper over the EventBus default instance for registering, unregistering and posting. The
 * @JvmField instance lets Java callers reach this object as a static field.
 */
package com.lorvivik.mwzs.utils

import com.lorvivik.mwzs.entity.event.Event

import org.greenrobot.eventbus.EventBus

object EventBusHelper {
    @JvmField
    val instance = this

    fun post(any: Any) {
        EventBus.getDefault().post(any)
    }

    fun register(any: Any) {
        EventBus.getDefault().register(any)
    }

    fun unregister(any: Any) {
        EventBus.getDefault().unregister(any)
    }

    /**
     * Posts through the same default bus as post, but accepts only Event types.
     */
    fun postEvent(event: Event<*>) {
        EventBus.getDefault().post(event)
    }
}
