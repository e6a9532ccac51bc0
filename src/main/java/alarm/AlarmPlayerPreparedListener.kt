/*
 * When preparation finishes, calls AlarmPlayer.setPreparing(false) and then starts the shared
 * player, ignoring the mp argument.
 */
package alarm

import android.media.MediaPlayer

object AlarmPlayerPreparedListener : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer?) {
        AlarmPlayer.setPreparing(false)
        AlarmPlayer.getPlayer().start()
    }

}
