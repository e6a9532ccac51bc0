// Stand-in for Anko (org.jetbrains.anko), not served: the view properties that the app sets.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** Set only: a view keeps no resource id of its background. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource is set only")
    set(value) = setBackgroundResource(value)
