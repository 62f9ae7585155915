/*
 * Builds a small view tree with a button, a text view and a ListView of 50 rows. It runs
 * describeViews on it and reads the JSON back with the generated ViewNode adapter. Then it checks
 * ids, interactivity, scrollability, geometry and adapter positions. It also checks that the
 * adapter reads nested children, skips unknown keys, round-trips, and rejects null or missing
 * fields.
 */
package viewutil

import android.app.Activity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.model.ViewNodeJsonAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class DescribeViewsTest {
    private val adapter = ViewNodeJsonAdapter(Moshi.Builder().build())

    /**
     * Flattens the tree depth-first, with each parent before its children.
     */
    private fun ViewNode.all(): List<ViewNode> = listOf(this) + children.flatMap { it.all() }

    @Test
    fun describesTheActivityViewTreeAsJson() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val screen = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // The click listener makes the button interactive.
        screen.addView(Button(activity).apply { id = android.R.id.button1; text = "OK"; setOnClickListener {} })
        // A view without an id is expected as NO_ID with an empty string id.
        screen.addView(TextView(activity).apply { text = "no id" })
        screen.addView(ListView(activity).apply {
            adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, (1..50).map { "row $it" })
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300))
        activity.setContentView(screen)
        // Idling the looper lets layout run so that sizes and positions are nonzero.
        shadowOf(Looper.getMainLooper()).idle()

        val nodes = adapter.fromJson(describeViews(activity))!!.all()
        // The screen's LinearLayout is the only one with exactly three children, and their order
        // is the order in which they were added.
        val (button, text, list) = nodes.single { it.viewName == LinearLayout::class.java.name && it.children.size == 3 }.children

        assertEquals(Button::class.java.name, button.viewName)
        assertEquals(android.R.id.button1, button.intId)
        assertEquals("button1", button.stringId)
        assertTrue(button.isInteractive)
        assertTrue(button.width > 0 && button.height > 0)
        assertEquals(View.NO_ID to "", text.intId to text.stringId)
        // In the vertical layout, the text starts where the button ends.
        assertEquals(button.y + button.height, text.y)
        assertEquals(-1, text.adapterPosition)
        assertTrue(list.isScrollable)
        assertFalse(button.isScrollable)
        // Visible rows are expected in order, starting at adapter position 0.
        assertEquals((0 until list.children.size).toList(), list.children.map { it.adapterPosition })
        assertTrue(list.children.size > 1)
    }

    /**
     * Builds one node in the snake_case keys the adapter reads, with every field set.
     */
    private fun node(children: String = "[]", viewName: String = "\"v\"") =
        """{"int_id": 1, "string_id": "s", "x": 1.5, "y": 2.0, "width": 3, "height": 4, "children": $children,
            "is_interactive": true, "is_scrollable": false, "view_name": $viewName, "adapter_position": -1}"""

    @Test
    fun readsNestedChildrenAndSkipsUnknownKeys() {
        // Three levels of nesting. The innermost node gets an extra key whose value mixes an array
        // and an object, and the adapter must skip it.
        val json = node(children = "[" + node(children = "[" + node().replace("{", "{\"extra\": [1, {}], ") + "]") + "]")
        val root = adapter.fromJson(json)!!
        val leaf = ViewNode(1, "s", 1.5f, 2f, 3, 4, emptyList(), true, false, "v", -1)
        assertEquals(leaf.copy(children = listOf(leaf.copy(children = listOf(leaf)))), root)
        // Writing and then reading gives back an equal tree.
        assertEquals(root, adapter.fromJson(adapter.toJson(root)))
    }

    @Test
    fun refusesJsonNullAndMissingKeys() {
        // A JSON null for a non-null property and a missing key both raise JsonDataException that
        // names the property.
        val nullName = runCatching { adapter.fromJson(node(viewName = "null")) }.exceptionOrNull()
        assertTrue(nullName is JsonDataException && "viewName" in nullName.message!!)
        val missing = runCatching { adapter.fromJson(node().replace("\"width\": 3,", "")) }.exceptionOrNull()
        assertTrue(missing is JsonDataException && "width" in missing.message!!)
    }
}
