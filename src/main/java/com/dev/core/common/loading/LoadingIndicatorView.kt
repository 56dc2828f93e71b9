package com.dev.core.common.loading

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import app.camera.ActionRunnable

/**
 * A spinning arc of the given radius (px). Start and stop take effect on the next frame through
 * ActionRunnable kind 0, which fades the view in or out.
 */
class LoadingIndicatorView(context: Context, val radius: Float) : View(context) {
    var isAnimating = false
        private set
    private var angle = 0f
    private val arc = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = radius / 5
        color = Color.WHITE
    }

    fun startAnimating() {
        isAnimating = true
        post(ActionRunnable(this, 0))
    }

    fun stopAnimating() {
        isAnimating = false
        post(ActionRunnable(this, 0))
    }

    fun performPendingAction() {
        animate().alpha(if (isAnimating) 1f else 0f).setDuration(300L).start()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        arc.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(arc, angle, 270f, false, paint)
        if (isAnimating) {
            angle = (angle + 8f) % 360f
            postInvalidateOnAnimation()
        }
    }
}
