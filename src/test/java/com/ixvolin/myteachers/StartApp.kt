package com.ixvolin.myteachers

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app the way the Android host does, for a person to look at (left out of `mvn test`):
 *
 *   mvn -q test -Dtest=StartApp [-Dtap=同意,...] [-Dupdate.url=...]
 *
 * Launches the manifest's MAIN/LAUNCHER activity, launches every activity the app starts, lets the
 * main looper and background work run, prints the texts of the screen or dialog shown and writes a
 * picture of it to target/screen.png. Each label in -Dtap is tapped in turn, as a person would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    private var top: Activity? = null

    @Test
    fun start() {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        run()
        for (label in System.getProperty("tap", "").split(',').filter { it.isNotBlank() }) {
            val button = find(screen(), label.trim()) ?: error("nothing labelled \"$label\" on the screen")
            println("== tap \"$label\"")
            button.performClick()
            run()
        }
        val root = screen()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: target/screen.png")
    }

    private fun launch(intent: Intent) {
        println("== launch ${intent.component?.className}")
        top = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The host's part: the main looper runs and its clock moves on as time passes, started activities are launched, background work finishes. */
    private fun run() {
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            when {
                next?.component != null -> launch(next)
                next != null -> println("== started ${next.action} ${next.data} ${next.type}")
                else -> { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
            }
        }
        println("== screen: ${top?.javaClass?.simpleName}")
        print(screen(), "  ")
    }

    private fun screen(): View {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        return (dialog?.window ?: top!!.window).decorView
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(indent + if (view is Button) "[${view.text}]" else view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }

    private fun find(view: View, label: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == label) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), label)?.let { return it }
        return null
    }
}
