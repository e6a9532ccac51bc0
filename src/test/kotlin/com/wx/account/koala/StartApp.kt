package com.wx.account.koala

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.ui.MainActivity
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.ui.splash.SplashActivityZs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.server.KLStubServer
import java.io.File
import java.time.Duration

/**
 * The start command (README): runs the app from its launcher against the stub server, agrees to
 * the consent dialog, lets the splash pass to the main screen, then prints what each tab shows
 * and writes a picture of it to target/start-<tab>.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // The server starts before the splash, so the app's first requests reach it.
        val server = KLStubServer.start()
        // The property must be set before any Retrofit client is built.
        System.setProperty(KLRetrofitClient.HOST_PROPERTY, server.baseUrl)
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        // The consent dialog is shown on first launch; agreeing lets the splash go on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        // Advances the paused looper clock by 3 s so the splash's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The splash's recorded intent opens the main screen; Robolectric does not start it by
        // itself.
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        val main = controller.get()
        // The user bean is set from the server's reply, so tabs that read it have data.
        waitUntil { guestSessionOpened() }
        // The first-launch guide lies over the window: two taps take it through its two steps.
        val decor = main.window.decorView as ViewGroup
        repeat(2) { decor.getChildAt(decor.childCount - 1).performClick() }
        for ((tab, name) in listOf(R.id.ll_two to "home", R.id.ll_one to "diary", R.id.ll_three to "find", R.id.ll_four to "alarm")) {
            main.findViewById<View>(tab).performClick()
            // Lets the tab switch finish before its views are read.
            shadowOf(Looper.getMainLooper()).idle()
            val root = main.window.decorView
            val texts = mutableListOf<String>()
            // Only the content container is read, which leaves out the tab bar.
            collectTexts(main.findViewById(R.id.container), texts)
            println("== $name tab: ${texts.joinToString(" | ")}")
            // Uses the window size from setup's layout; a zero size would make createBitmap throw.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, which must already contain target.
            File("target/start-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The activity is destroyed before the server stops, so it makes no calls to a dead host.
        controller.destroy()
        server.stop()
        // Clearing the property keeps later tests in the same JVM from pointing at the stopped
        // server.
        System.clearProperty(KLRetrofitClient.HOST_PROPERTY)
    }

    private fun guestSessionOpened() = KLUserConfig.getInstance().userBean != null

    private fun collectTexts(view: View, out: MutableList<String>) {
        // A hidden or gone view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
