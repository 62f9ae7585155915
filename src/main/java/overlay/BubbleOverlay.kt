/*
 * Shows a draggable bubble layout over an activity's root view and sends short taps on it to the
 * caller's click callback. show replaces any existing bubble and remembers the activity and
 * callback. Dropping the bubble on the delete box disables it and removes the layout. restore
 * re-enables it and shows it again with the remembered pair. rootGroup records where the layout
 * was inflated so it can be removed later.
 */
package overlay

import android.annotation.SuppressLint
import android.app.Activity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import `in`.evtelix.zabaan.publishersdk.R
import viewutil.DebugLog
import viewutil.describeViews
import viewutil.findRootView

class BubbleOverlay {

    /**
     * Cleared by a drop on the delete box. While false, show only records the pending click.
     */
    private var enabled = true

    private var rootGroup: ViewGroup? = null

    /**
     * Kept through a delete so restore can show the bubble again. removeBubble clears it.
     */
    private var pendingClick: Pair<Activity, () -> Unit>? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun attachTouchHandler(activity: Activity, onClick: () -> Unit) {
        DebugLog.log("Touch event handler ${describeViews(activity)}")

        val bubbleOverlay by lazy { activity.findViewById<ConstraintLayout>(R.id.zzz_bubble_overlay) } // reference to outer view
        val bubble by lazy { activity.findViewById<CardView>(R.id.zzz_bubble) } // reference to "bubble" view
        val deleteBox by lazy { activity.findViewById<ImageView>(R.id.zzz_delete_box) } // reference to delete box view

        // These offsets are set on ACTION_DOWN so that ACTION_MOVE keeps the grab point under the
        // finger. For example, view.x 100 and rawX 130 give dX -30.
        var dX = 0f // x coordinate of where view was grabbed
        var dY = 0f // y coordinate of where view was grabbed

        bubble.setOnTouchListener { view, ev -> // touch listener to handle dragging
            DebugLog.log("Touch listener")

            // A touch under 200 ms counts as a click, however far the finger moved.
            val eventDuration = ev.eventTime - ev.downTime
            if (ev.action == MotionEvent.ACTION_UP && (eventDuration < 200)) {
                bubbleOverlay.visibility = View.GONE // make bubble "transparent" so we can click through it
                deleteBox.visibility = View.GONE
                onClick() // forward click event
                bubbleOverlay.visibility = View.VISIBLE // restore visibility
            } else {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        dX = view.x - ev.rawX
                        dY = view.y - ev.rawY
                        deleteBox.visibility = View.VISIBLE
                    }

                    MotionEvent.ACTION_MOVE -> {
                        view.animate()
                            .x(ev.rawX + dX)
                            .y(ev.rawY + dY)
                            .setDuration(0)
                            .start()
                    }

                    MotionEvent.ACTION_UP -> {
                        val top = deleteBox.y
                        val bottom = deleteBox.y + deleteBox.height

                        // Only the bubble's top edge is checked against the delete box's vertical
                        // span. Horizontal position does not matter.
                        if (top <= view.y && view.y <= bottom) {
                            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                            bubble.visibility = View.GONE
                            enabled = false
                            rootGroup?.let {
                                it.removeView(it.findViewById<View>(R.id.zzz_bubble_overlay))
                            }
                            rootGroup = null
                        }
                        // Snaps to the nearer side. With a root width of 1080, x 400 goes to 0 and
                        // x 700 goes to 1080 minus the bubble width.
                        if (view.x < activity.findRootView().width / 2) {
                            view.animate().x(0F).y(view.y).setDuration(0).start()
                        } else {
                            view.animate().x((activity.findRootView().width - view.width).toFloat()).y(view.y).setDuration(0).start()
                        }
                        deleteBox.visibility = View.GONE
                    }

                    else -> {}
                }
            }
            // Consuming every event keeps the rest of the touch sequence coming to this listener.
            true
        }
    }

    fun show(activity: Activity, onClick: () -> Unit) {
        // Removing first keeps at most one bubble layout in the root. It also clears pendingClick,
        // which the next line sets again.
        removeBubble()
        pendingClick = Pair(activity, onClick)

        if (enabled) {
            val view = activity.findRootView()
            if (view !is ViewGroup) throw IllegalStateException("Root view is not View Group")
            rootGroup = view

            activity.layoutInflater.inflate(R.layout.bubble_overlay, view)
            attachTouchHandler(activity, onClick)
        }
    }

    fun removeBubble() {
        rootGroup?.let {
            val bubbleOverlay = it.findViewById<View>(R.id.zzz_bubble_overlay)
            it.removeView(bubbleOverlay)
        }
        rootGroup = null

        pendingClick = null
    }

    fun restore() {
        if (!enabled) {
            enabled = true
            pendingClick?.let {
                show(it.first, it.second)
            }
        }
    }
}
