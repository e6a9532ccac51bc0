// Stand-in for anko (not served): the view properties that set a resource; they are set only, never read.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource can only be set")
    set(value) = setBackgroundResource(value)

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource can only be set")
    set(value) = setTextColor(context.getColor(value))
