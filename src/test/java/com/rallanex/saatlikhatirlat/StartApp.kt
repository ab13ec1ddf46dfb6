/*
 * Runs the app once under Robolectric and dumps its main screen both as text and as an image. It
 * prints every text semantics node of the unmerged tree. It then draws the window's decor view
 * into a bitmap of the same size and writes that bitmap as a PNG.
 */
package com.rallanex.saatlikhatirlat

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import org.junit.Test

/**
 * The README's start command: opens the app from its launcher intent, prints the texts on the
 * main screen and saves it to target/main-screen.png. Not a test: Surefire runs it only by name.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        launch().onActivity { activity ->
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString()) }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory of the run.
            File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("target/main-screen.png: ${view.width}x${view.height}")
        }
    }
}
