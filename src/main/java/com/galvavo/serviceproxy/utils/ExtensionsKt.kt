/*
 * Small top-level helpers for views, drawables and the custom switch.
 */
@file:JvmName("ExtensionsKt")

package com.galvavo.serviceproxy.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.app.ActivityCompat
import androidx.core.view.children
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.view.CustomSwitch

fun View.setAllEnabled(enabled: Boolean) {
    isEnabled = enabled
    // Recursion covers every descendant, so one call toggles a whole view tree.
    if (this is ViewGroup) children.forEach {
        it.setAllEnabled(enabled)
    }
}

fun Context.getResource(name: String): Drawable? {
    // getIdentifier returns 0 when no drawable has this name.
    return ActivityCompat.getDrawable(this, resources.getIdentifier(name, "drawable", packageName))
}

fun CustomSwitch.changeState(checked: Boolean, listener: CustomSwitch.onDraggableSwitchListener) {
    // The listener is null while isChecked is set and is restored afterwards, so only later
    // changes reach it.
    setOnDraggableSwitchListener(null)
    isChecked = checked
    setOnDraggableSwitchListener(listener)
}
fun View.rotate() {
    val animation = AnimationUtils.loadAnimation(context, R.anim.rotation)
    animation.repeatCount = Int.MAX_VALUE
    startAnimation(animation)
}
