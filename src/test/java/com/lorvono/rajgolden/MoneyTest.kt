/*
 * Gives the money tests three shared steps: clearing queued activity starts so later checks see
 * only new intents, typing a SecurityPin code, and opening ManageAccount's wallet screen.
 */
package com.lorvono.rajgolden

import android.content.Intent
import com.goodiebag.pinview.Pinview
import org.robolectric.Shadows.shadowOf

/** Helpers of the wallet and money tests. */
abstract class MoneyTest : AppTest() {

    fun drainStarted() { while (shadowOf(app).nextStartedActivity != null) Unit }

    fun pin(a: SecurityPin, code: String) = a.v<Pinview>(R.id.pinview).type(code)

    fun manageAccount(): ManageAccount =
        launch(ManageAccount::class.java, Intent(app, ManageAccount::class.java).putExtra("screen", "W"))
}
