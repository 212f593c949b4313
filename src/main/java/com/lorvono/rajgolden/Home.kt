package com.lorvono.rajgolden

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lorvono.rajgolden.Fragment.LoginFragment

/**
 * Host of the log-in and sign-up fragments. LoginFragment and SignupFragment swap each other in
 * R.id.framlayout through this activity's fragment manager.
 */
class Home : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain R.id.framlayout, the frame in which LoginFragment and
        // SignupFragment replace each other.
        setContentView(R.layout.activity_home)
        // On a re-creation the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.framlayout, LoginFragment())
                .commit()
        }
    }

    // Nobody is logged in here, so back leaves the app, including screens left under Home.
    override fun onBackPressed() {
        // Finishes this activity and every activity below it in the task.
        finishAffinity()
    }
}
