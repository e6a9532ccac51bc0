/*
 * Callback that delivers a single string result to its caller.
 */
package app.alarm.ui.list.listener

interface ResultListener {
    fun onResult(result: String)
}
