/*
 * A property delegate that returns the given activity cast to CameraActivity.ResultHandler, or
 * null when the activity is null or does not implement that interface.
 */
package com.u888.attachmentpicker.ui.view.camera

import android.app.Activity

import com.u888.attachmentpicker.ui.view.camera.CameraActivity.ResultHandler

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ResultHandlerDelegate(private val activity: Activity?): ReadOnlyProperty<Any, ResultHandler?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): ResultHandler? {
        return activity as? ResultHandler
    }

}
