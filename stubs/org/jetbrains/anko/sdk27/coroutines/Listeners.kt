// Stand-in for Anko (org.jetbrains.anko), not served: the listeners that the app sets.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (View?) -> Unit) {
    setOnClickListener(handler)
}
