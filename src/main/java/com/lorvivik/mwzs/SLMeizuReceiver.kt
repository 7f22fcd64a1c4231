/*
 * Subclasses MeizuPushReceiver and adds or overrides nothing.
 */
package com.lorvivik.mwzs

import org.android.agoo.mezu.MeizuPushReceiver

class SLMeizuReceiver : MeizuPushReceiver()
