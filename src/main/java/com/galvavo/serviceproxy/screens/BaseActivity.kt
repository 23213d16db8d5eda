/*
 * Base for screens that, on every resume, read the shared AppObserver.IS_NEED_SHOW_INTER flag and
 * open the gts screen when it is set.
 */
package com.galvavo.serviceproxy.screens

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.galvavo.serviceproxy.AppObserver
import com.galvavo.serviceproxy.screens.gts.gts

abstract class BaseActivity(layoutId: Int): AppCompatActivity(layoutId) {
    override fun onResume() {
        super.onResume()
        if(AppObserver.IS_NEED_SHOW_INTER){
            // The flag is cleared before gts starts, so the next resume of any screen does not
            // open it again.
            AppObserver.IS_NEED_SHOW_INTER = false
            startActivity(Intent(this, gts::class.java))
        }
    }
}
