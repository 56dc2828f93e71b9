/*
 * Turns one From value into one To value per call.
 */
package com.u888.attachmentpicker.ui.base

interface UiModelMapper<From, To> {
    fun map(from: From): To
}
