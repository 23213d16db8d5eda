/*
 * Screen on which both a tap on the root layout and the back press bring the user back to
 * MainActivity.
 */
package com.galvavo.serviceproxy.screens.inter_closer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvavo.serviceproxy.R
import com.galvavo.serviceproxy.screens.main.MainActivity

class InterCloserActivity: AppCompatActivity(R.layout.clo_screen) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ConstraintLayout>(R.id.clRoot).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP removes the activities above an existing MainActivity. SINGLE_TOP then
                // delivers the intent to that instance instead of creating a new one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            })
        }
    }

    /**
     * Back does not call finish here. This screen leaves the stack only through CLEAR_TOP, when
     * MainActivity is already below it in the task.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        })
    }
}
