package app.widget.swipe

import com.chauthai.swipereveallayout.SwipeRevealLayout

/**
 * Keeps the swipe rows by id: a row view bound to another id comes back closed, and reset(id) closes
 * the row of that id.
 */
class SwipeRowHelper {

    private val rows = HashMap<String, SwipeRevealLayout>()
    private var enabled = true

    /** Whether rows can be swiped at all. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun bind(layout: SwipeRevealLayout, id: String) {
        // Compares references: a recycled view newly bound to this id is closed without animation
        // and unlinked from its old id, so an open state never carries over to another row.
        if (rows[id] !== layout) {
            rows.values.remove(layout)
            layout.close(false)
            rows[id] = layout
        }
        // Applied on every bind, so a toggle reaches rows as they are rebound.
        layout.isEnabled = enabled
    }

    fun reset(id: String?) {
        // A null or unknown id does nothing.
        rows[id]?.close(true)
    }
}
