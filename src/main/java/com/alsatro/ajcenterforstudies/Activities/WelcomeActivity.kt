/*
 * Shows the splash layout, waits two seconds, then opens MainActivity and finishes itself, so Back
 * does not return to the splash.
 */
package com.alsatro.ajcenterforstudies.Activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alsatro.ajcenterforstudies.R
import java.util.Timer
import java.util.TimerTask

class WelcomeActivity : AppCompatActivity() {
    var selectedLanguage: String? = null
    var selectedCountry: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        var timer = Timer()
        // run() fires once on the Timer's own thread, 2000 ms after onCreate, then ends that thread.
        timer.schedule(object : TimerTask() {
            public override fun run() {
                startActivity()
                timer.cancel()
            }
        }, 2000)
    }

    /**
     * Runs on the Timer thread rather than the main thread; it differs from the framework's
     * startActivity(Intent) only by having no parameters.
     */
    private fun startActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
