/*
 * Exercises the draggable bubble overlay on a plain Activity. Touch events go straight to the
 * bubble view, and the clock is advanced after each one. The tests check attaching to the decor
 * view, short taps counted as clicks, drag following, edge snapping, the delete box, and staying
 * removed until restore.
 */
package overlay

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import `in`.evtelix.zabaan.publishersdk.R
import network.ApiHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BubbleOverlayTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val rootWidth get() = activity.window.decorView.width

    /**
     * Advancing the clock by 100 ms also runs delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun overlay(): View? = activity.findViewById(R.id.zzz_bubble_overlay)
    private fun bubble(): View = activity.findViewById(R.id.zzz_bubble)
    private fun deleteBox(): View = activity.findViewById(R.id.zzz_delete_box)

    private fun touch(action: Int, time: Long, x: Float, y: Float) {
        // Down time is always 0, so the event time is also the press duration.
        bubble().dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))
        idle()
    }

    /** A finger that grabs the bubble, moves by (dx, dy) and lets go after [upAt] ms. */
    private fun drag(dx: Float, dy: Float, upAt: Long = 300) {
        // Aiming 5 px inside the bubble's corner keeps the finger on the bubble.
        val (x, y) = bubble().x + 5 to bubble().y + 5
        touch(MotionEvent.ACTION_DOWN, 0, x, y)
        touch(MotionEvent.ACTION_MOVE, 100, x + dx, y + dy)
        touch(MotionEvent.ACTION_UP, upAt, x + dx, y + dy)
    }

    @Test
    fun aHostShowsTheBubbleAndAQuickTapClicksIt() {
        var clicks = 0
        ApiHolder.api.show(activity) { clicks++ }
        idle()
        assertEquals(activity.window.decorView, overlay()!!.parent)
        // A 150 ms press without movement counts as one click.
        drag(0f, 0f, upAt = 150)
        assertEquals(1, clicks)
        assertEquals(View.GONE, deleteBox().visibility)
        ApiHolder.api.removeBubble()
        assertNull(overlay())
    }

    @Test
    fun aDragMovesTheBubbleShowsTheDeleteBoxAndSnapsToTheNearerSide() {
        var clicks = 0
        BubbleOverlay().show(activity) { clicks++ }
        idle()
        val (x, y) = bubble().x + 5 to bubble().y + 5
        touch(MotionEvent.ACTION_DOWN, 0, x, y)
        assertEquals(View.VISIBLE, deleteBox().visibility)
        touch(MotionEvent.ACTION_MOVE, 100, x + rootWidth * 0.6f, y + 50)
        // The bubble moved by exactly the finger's offset.
        assertEquals(rootWidth * 0.6f to y + 45, bubble().x to bubble().y)
        touch(MotionEvent.ACTION_UP, 300, x + rootWidth * 0.6f, y + 50)
        // Released past the middle, it snaps to the right edge and keeps its height.
        assertEquals((rootWidth - bubble().width).toFloat() to y + 45, bubble().x to bubble().y)
        assertEquals(View.GONE, deleteBox().visibility)

        drag(-rootWidth * 0.4f, 0f)
        assertEquals(0f, bubble().x)
        // Neither drag counted as a click.
        assertEquals(0, clicks)
        assertNotNull(overlay())
    }

    @Test
    fun droppedOnTheDeleteBoxItStaysOffUntilRestored() {
        val bubbles = BubbleOverlay()
        bubbles.show(activity) {}
        idle()
        touch(MotionEvent.ACTION_DOWN, 0, 5f, 5f)
        // The drop point is 10 px below the top of the delete box.
        val target = deleteBox().y + 10
        touch(MotionEvent.ACTION_MOVE, 100, 5f, target + 5)
        touch(MotionEvent.ACTION_UP, 300, 5f, target + 5)
        assertNull(overlay())

        var clicks = 0
        bubbles.show(activity) { clicks++ }
        // After a delete, show neither attaches the overlay nor rebinds it.
        assertNull(overlay())
        // Only restore brings the bubble back, using the callback from the latest show.
        bubbles.restore()
        idle()
        drag(0f, 0f, upAt = 100)
        assertEquals(1, clicks)
    }
}
