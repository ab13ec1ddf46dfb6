/*
 * Base class for the Robolectric app tests. Before each test it clears two process-wide
 * singletons; it launches MainActivity the way the launcher would and closes it afterwards. The
 * getters reach the repository and the alarm and notification shadows afresh on each use.
 * clickIcon and click pick Compose nodes by position.
 */
package com.rallanex.saatlikhatirlat

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.rallanex.saatlikhatirlat.data.ReminderRepository
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts every test from an empty repository, as a new user; launch() opens the app from its
 * launcher intent.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    companion object {
        /**
         * These are indexes for clickIcon. Negative ones count from the end of the list, so GEAR
         * is the last icon and BELL the one before it.
         */
        const val MIC = 0
        const val ADD = 1
        const val BELL = -2
        const val GEAR = -1
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val repository: ReminderRepository get() = ReminderRepository.getInstance(app)
    val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun newUser() {
        // These singletons would keep the first test's Application under Robolectric.
        for ((type, field) in listOf(ReminderRepository::class.java to "INSTANCE", AndroidViewModelFactory::class.java to "_instance")) {
            // set(null, null) writes null into the static field, so the next lookup cannot hand
            // back the previous test's object.
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    /**
     * The package must declare a launcher activity, or !! fails the test. The scenario is kept so
     * that close() can end it.
     */
    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).also { scenario = it }

    @After
    fun close() {
        scenario?.close()
    }

    /**
     * The icon buttons have no text: the mic and + come first, the top bar's bell and gear last.
     */
    fun clickIcon(index: Int) {
        val icons = compose.onAllNodes(hasClickAction() and !hasSetTextAction())
        // For a negative index the node count is added: with six matching nodes, -1 picks 5 and -2
        // picks 4.
        icons[if (index < 0) icons.fetchSemanticsNodes().size + index else index].performClick()
    }

    fun click(text: String, index: Int = 0) {
        compose.onAllNodesWithText(text)[index].performClick()
    }
}
