// Stand-in for anko (not served): the functions this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

inline fun <reified T : Activity> Context.startActivity() = startActivity(Intent(this, T::class.java))

/** Sets the text from a string resource; it can't be read back. */
var TextView.textResource: Int
    get() = throw UnsupportedOperationException("textResource is write-only")
    set(value) = setText(value)
