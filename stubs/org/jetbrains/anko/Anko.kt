// Stand-in for anko (not served): the functions and view properties this app calls. The resource
// properties are set only: a view keeps no resource id to read back.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

var TextView.textResource: Int
    get() = throw UnsupportedOperationException("textResource is set only")
    set(value) = setText(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource is set only")
    set(value) = setBackgroundResource(value)

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource is set only")
    set(value) = setTextColor(context.getColor(value))

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
