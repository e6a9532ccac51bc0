/*
 * Keeps one MediaPlayer shared by the whole app, which getPlayer returns and stopPlayback stops.
 */
package alarm

import android.annotation.SuppressLint
import android.media.MediaPlayer

object AlarmPlayer {
    val instance get() = this

    @SuppressLint("StaticFieldLeak")
    private var player: MediaPlayer = MediaPlayer()

    /**
     * Reading the listener object here makes it initialize together with this object.
     */
    init {
        // 确保准备完成监听器已初始化
        AlarmPlayerPreparedListener
    }

    fun getPlayer(): MediaPlayer {
        return player
    }

    fun stopPlayback() {
        player.stop()
    }

    /**
     * 准备完成时调用，目前不做任何处理
     */
    fun setPreparing(preparing: Boolean) {
    }

}
