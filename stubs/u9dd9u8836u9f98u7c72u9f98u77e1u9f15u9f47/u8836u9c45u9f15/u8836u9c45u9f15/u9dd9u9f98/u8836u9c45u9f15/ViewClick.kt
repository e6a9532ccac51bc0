// Stand-in for the click helper that the app imports from this package, not served: sets a view's click handler.
package u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15.u8836u9c45u9f15.u9dd9u9f98.u8836u9c45u9f15

import android.view.View

fun View.貜齇蠶癵鼕蠶籲龘(handler: (View) -> Unit) {
    setOnClickListener(handler)
}
