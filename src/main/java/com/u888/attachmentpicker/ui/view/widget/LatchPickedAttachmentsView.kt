/*
 * Frame layout that inflates its own children in init and keeps the count label. setPickedCount
 * replaces that label's text, then posts the badge's scale animation.
 */
package com.u888.attachmentpicker.ui.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import animation.StartScaleAnimCallback
import app.camera.ActionRunnable
import com.u888.attachmentpicker.R

/**
 * The floating "send" latch of the picker sheet, with a badge counting the picked attachments.
 */
class LatchPickedAttachmentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val countView: TextView

    init {
        // attachToRoot true adds the inflated views directly to this frame, so findViewById below
        // finds the label.
        LayoutInflater.from(context).inflate(R.layout.view_latch_picked_attachments, this, true)
        countView = findViewById(R.id.text_latch_count)
    }

    /**
     * The badge pops in again on every change of the count.
     */
    fun setPickedCount(count: Int) {
        countView.text = count.toString()
        // Posted to the view's message queue, so the animation starts after this call returns, not
        // inside it.
        post(ActionRunnable(StartScaleAnimCallback(countView), 27))
    }
}
