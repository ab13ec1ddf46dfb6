/*
 * Hosts the Compose main screen and connects it to the system. On Android 13 and later it asks for
 * the notification permission each time the activity is created. It runs the speech recognizer for
 * the task field and reloads the view model on every resume. taskInput is the one piece of state
 * shared with MainScreen: both typing and the recognizer callback write to it.
 */
package com.rallanex.saatlikhatirlat

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.mutableStateOf
import com.rallanex.saatlikhatirlat.ui.MainScreen
import com.rallanex.saatlikhatirlat.ui.ReminderViewModel
import com.rallanex.saatlikhatirlat.ui.theme.SaatlikHatirlaticiTheme

class MainActivity : ComponentActivity() {

    /**
     * viewModels() ties the ReminderViewModel to this activity's ViewModelStore, so a rotation
     * reuses the same instance and the data it has loaded.
     */
    private val viewModel: ReminderViewModel by viewModels()
    private val taskInput = mutableStateOf("")

    // The recognizer's first result fills the input field; the user still adds it.
    private val voiceInputLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { taskInput.value = it }
    }
    /**
     * Both launchers are fields because registerForActivityResult must run before the activity
     * reaches STARTED. The permission result is ignored because the app runs either way.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 13+ shows no reminder without this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        setContent {
            SaatlikHatirlaticiTheme {
                MainScreen(viewModel, taskInput, ::startVoiceInput)
            }
        }
    }

    /**
     * The notification and the widget change tasks while the app is in the background.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadData()
    }

    private fun startVoiceInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            // The recognition language is fixed to Turkish whatever the device locale is.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "tr-TR")
        }
        // When no speech recognition activity exists, launch throws instead of returning a result,
        // so a short toast stands in for voice input.
        try {
            voiceInputLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Ses tanıma bu cihazda yok", Toast.LENGTH_SHORT).show()
        }
    }
}
