/*
 * Inflates a blocking layout into the activity's root view and later removes it by looking it up
 * by id.
 */
package overlay

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import `in`.evtelix.zabaan.publishersdk.R
import viewutil.findRootView

internal object BlockingOverlay {

    internal fun showBlockingOverlay(activity: Activity) {
        activity.layoutInflater.inflate(R.layout.blocking_overlay, activity.findRootView() as ViewGroup)
    }

    internal fun hideBlockingOverlay(activity: Activity) {
        val rootView = activity.findRootView() as ViewGroup
        // Each show call adds another copy, and each hide removes only the one that findViewById
        // returns.
        val blockingLayoutOverlay = activity.findViewById<View>(R.id.zzz_publisher_blocker)
        rootView.removeView(blockingLayoutOverlay)
    }
}
