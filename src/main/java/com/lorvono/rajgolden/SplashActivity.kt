/*
 * Shows a splash layout for three seconds, then opens one screen chosen from what Keystore holds.
 * MainActivity opens when both user_id and pinenter are stored, SecurityPin when only user_id is,
 * and Home when there is no user_id. player_id only decides whether countdown is reset.
 */
package com.lorvono.rajgolden

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvono.rajgolden.Utitly.Keystore
import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {

    /**
     * Copies of the stored values taken in onCreate; checkFirstRun routes on these copies, not on
     * fresh Keystore reads.
     */
    var userid: String? = ""
    var pinenter: String? = ""
    var player_id: String? = ""
    val timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val keystore = Keystore.getInstance(this)
        if (keystore != null) {
            userid = keystore["user_id", null]
            pinenter = keystore["pinenter", null]
            player_id = keystore["player_id", null]

        }
        // When a player_id is stored, countdown is reset to "0" on every launch.
        if (keystore!!["player_id", null] != null) {
            keystore.put("countdown", "0")
        }

        // The task runs on the Timer's own background thread, 3000 ms after onCreate.
        timer.schedule(object : TimerTask() {
            override fun run() {
                checkFirstRun()

            }
        }, 3000)
        
    }

    fun checkFirstRun() {
        if (userid != null) {
            if (pinenter != null) {
                startActivity(
                    Intent(
                        this@SplashActivity,
                        MainActivity::class.java
                    )
                )
                finish()
            } else {
                val i = Intent(
                    this@SplashActivity,
                    SecurityPin::class.java
                )
                // SecurityPin gets empty paymentmethod, point and note with screen "1", whereas
                // the transfer screen sends real values with screen "3".
                i.putExtra("paymentmethod", "")
                i.putExtra("point", "")
                i.putExtra("note", "")
                i.putExtra("screen", "1")
                startActivity(i)
                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                finish()
            }
        } else {
            startActivity(
                Intent(
                    this@SplashActivity,
                    Home::class.java
                )
            )

            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // A splash left before its three seconds routes nowhere.
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
