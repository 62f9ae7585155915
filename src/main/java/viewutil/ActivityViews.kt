package viewutil

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.squareup.moshi.Moshi
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.model.ViewNodeJsonAdapter

/**
 * Returns the top view of the hierarchy that holds android.R.id.content.
 */
internal fun Activity.findRootView(): View {
    return findViewById<View>(android.R.id.content).rootView
        ?: window.decorView.findViewById(android.R.id.content)
        ?: throw IllegalStateException("Cannot find rootView")
}

/**
 * Describes the activity's view tree, from its root view, as ViewNode JSON.
 */
internal fun describeViews(activity: Activity): String =
    ViewNodeJsonAdapter(Moshi.Builder().build()).toJson(activity.findRootView().toViewNode())

private fun View.toViewNode(): ViewNode = ViewNode(
    intId = id,
    // Views without an id, or with one made at run time, have no resource entry name.
    stringId = if (id == View.NO_ID) "" else runCatching { resources.getResourceEntryName(id) }.getOrDefault(""),
    x = x,
    y = y,
    width = width,
    height = height,
    children = (this as? ViewGroup)?.let { group -> (0 until group.childCount).map { group.getChildAt(it).toViewNode() } }
        ?: emptyList(),
    isInteractive = isClickable,
    isScrollable = listOf(-1, 1).any { canScrollVertically(it) || canScrollHorizontally(it) },
    viewName = javaClass.name,
    adapterPosition = (parent as? AdapterView<*>)?.getPositionForView(this) ?: AdapterView.INVALID_POSITION,
)
