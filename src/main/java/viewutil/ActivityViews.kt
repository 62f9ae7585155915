package viewutil

import android.app.Activity
import android.view.View

/**
 * Returns the top view of the hierarchy that holds android.R.id.content.
 */
internal fun Activity.findRootView(): View {
    return findViewById<View>(android.R.id.content).rootView
        ?: window.decorView.findViewById(android.R.id.content)
        ?: throw IllegalStateException("Cannot find rootView")
}
