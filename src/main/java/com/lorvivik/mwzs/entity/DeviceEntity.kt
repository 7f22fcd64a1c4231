/*
 * Pairs a device id with a MAC address string.
 */
package com.lorvivik.mwzs.entity

data class DeviceEntity(val device_id: String, val mac: String)
