/*
 * Forwards each change of isChecked, whether by touch or by code, to one replaceable listener.
 */
package com.galvavo.serviceproxy.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * A switch that the user drags or taps; the listener hears every change of isChecked.
 */
class CustomSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {
    interface onDraggableSwitchListener {
        fun onCheckedChanged(isChecked: Boolean)
    }

    private var listener: onDraggableSwitchListener? = null

    init {
        // Registered once here; while the listener is null, changes are not heard.
        setOnCheckedChangeListener { _, isChecked -> listener?.onCheckedChanged(isChecked) }
    }

    /**
     * Replaces the listener rather than adding one, so only the last listener set is called.
     */
    fun setOnDraggableSwitchListener(listener: onDraggableSwitchListener?) {
        this.listener = listener
    }
}
