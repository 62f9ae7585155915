package example

import android.os.Looper
import com.chaos.view.PinView
import `in`.evtelix.zabaan.publishersdk.R
import `in`.evtelix.zabaan.publishersdk.ui.CodeScannerActivity
import network.ApiHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A short example host app, left out of the default test run. It opens the SDK's sign-in screen
 * against the CMS at -Dcms.url, shows the bubble over it, types the PIN given as -Dcode, and prints
 * what the screen did. See README.md.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun signIn() {
        val activity = Robolectric.buildActivity(CodeScannerActivity::class.java).setup().get()
        ApiHolder.api.show(activity) { println("Host: bubble clicked") }
        val pinView = activity.findViewById<PinView>(R.id.zzz_secretCodePinView)
        System.getProperty("code", "").forEach { pinView.append(it.toString()) }

        val deadline = System.currentTimeMillis() + 20_000
        while (!activity.isFinishing && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println(
            when {
                activity.isFinishing -> "Host: signed in, the screen finished"
                ShadowToast.getLatestToast() != null -> "Host: the screen stayed and showed the toast \"${ShadowToast.getTextOfLatestToast()}\""
                else -> "Host: no answer from the CMS within 20 s"
            }
        )
    }
}
