package app.common.base.core.dialog

/**
 * Callbacks of the app's dialogs.
 */
object DialogHelper {

    /** The dialog's confirm. */
    interface CoroutineUtils {
        /**
         * Called on confirm; nothing is passed back, so the caller only learns that the user
         * agreed.
         */
        fun sure()
    }
}
