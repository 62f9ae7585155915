/*
 * Converts a ViewNode to and from a JSON object whose keys are snake_case forms of its properties,
 * through delegate adapters for each value type that it gets from Moshi when it is built. fromJson
 * accepts keys in any order, collects them into nullable locals, skips unknown keys, and then
 * builds the node only if all eleven keys were present and none was null. toJson writes all eleven
 * keys in one fixed order. Nested nodes go through the list adapter, which hands each element to
 * the adapter Moshi supplies for ViewNode.
 */
package `in`.evtelix.zabaan.publishersdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ViewNodeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ViewNode>() {
    /**
     * The position of each name is the index that selectName returns, and the when branches in
     * fromJson depend on it; for example, "x" is index 2, so branch 2 fills x. Reordering this
     * list without renumbering the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("int_id", "string_id", "x", "y",
        "width", "height", "children", "is_interactive", "is_scrollable", "view_name",
        "adapter_position")

    /**
     * Shared by int_id, width, height and adapter_position, because they are all Ints; the "intId"
     * label is the same for all of them.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "intId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "stringId")

    /**
     * Shared by x and y, which are both Floats.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
        "x")

    /**
     * MutableList::class.java is java.util.List, so this type is List<ViewNode> and matches the
     * declared adapter type.
     */
    private val childrenAdapter: JsonAdapter<List<ViewNode>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, ViewNode::class.java),
        emptySet(), "children")

    /**
     * Shared by is_interactive and is_scrollable.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isInteractive")

    @OptIn(ExperimentalStdlibApi::class)
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("ViewNode").append(')')
    }

    /**
     * A null local means that key has not been read yet; if a key appears twice in the input, the
     * later value replaces the earlier one.
     */
    override fun fromJson(reader: JsonReader): ViewNode {
        var intId: Int? = null
        var stringId: String? = null
        var x: Float? = null
        var y: Float? = null
        var width: Int? = null
        var height: Int? = null
        var children: List<ViewNode>? = null
        var isInteractive: Boolean? = null
        var isScrollable: Boolean? = null
        var viewName: String? = null
        var adapterPosition: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key needs both skips so that the reader stays aligned; skipping
                    // only the name would make the next selectName read a value as a name.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null is rejected at once with unexpectedNull, which is separate
                // from a key that never appears; that case is reported later by missingProperty.
                0 -> intId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intId",
                        "int_id", reader)
                1 -> stringId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stringId",
                        "string_id", reader)
                2 -> x = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x",
                        reader)
                3 -> y = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y",
                        reader)
                4 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)

                5 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)

                6 -> children = childrenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("children",
                        "children", reader)

                7 -> isInteractive = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isInteractive",
                        "is_interactive", reader)

                8 -> isScrollable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isScrollable",
                        "is_scrollable", reader)

                9 -> viewName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewName",
                        "view_name", reader)

                10 -> adapterPosition = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("adapterPosition", "adapter_position", reader)
            }
        }
        // The closing brace is consumed before any required-key check, so a missing-property error
        // comes only after the whole object has been read.
        reader.endObject()
        // Arguments are evaluated left to right, so only the first missing key in this order is
        // reported; if both width and height are absent, the error names width.
        return ViewNode(
            intId = intId ?: throw Util.missingProperty("intId", "int_id", reader),
            stringId = stringId ?: throw Util.missingProperty("stringId", "string_id", reader),
            x = x ?: throw Util.missingProperty("x", "x", reader),
            y = y ?: throw Util.missingProperty("y", "y", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height", reader),
            children = children ?: throw Util.missingProperty("children", "children", reader),
            isInteractive = isInteractive ?: throw Util.missingProperty("isInteractive",
                "is_interactive", reader),
            isScrollable = isScrollable ?: throw Util.missingProperty("isScrollable",
                "is_scrollable", reader),
            viewName = viewName ?: throw Util.missingProperty("viewName", "view_name", reader),
            adapterPosition = adapterPosition ?: throw Util.missingProperty("adapterPosition",
                "adapter_position", reader)
            )
    }

    /**
     * Null input throws instead of writing JSON null, so nullable values need the nullSafe wrapper
     * named in the message.
     */
    override fun toJson(writer: JsonWriter, value_: ViewNode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is always written, an empty children list included, so the output holds every
        // key that fromJson requires.
        writer.beginObject()
        writer.name("int_id")
        intAdapter.toJson(writer, value_.intId)
        writer.name("string_id")
        stringAdapter.toJson(writer, value_.stringId)
        writer.name("x")
        floatAdapter.toJson(writer, value_.x)
        writer.name("y")
        floatAdapter.toJson(writer, value_.y)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("children")
        childrenAdapter.toJson(writer, value_.children)
        writer.name("is_interactive")
        booleanAdapter.toJson(writer, value_.isInteractive)
        writer.name("is_scrollable")
        booleanAdapter.toJson(writer, value_.isScrollable)
        writer.name("view_name")
        stringAdapter.toJson(writer, value_.viewName)
        writer.name("adapter_position")
        intAdapter.toJson(writer, value_.adapterPosition)
        writer.endObject()
    }
}
