package com.lorvono.rajgolden

import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility

import retrofit2.Call

/**
 * Gali Disawar bid form, opened by DashboardGali: the main form with the gali submit call, no
 * session, and the gali names for codes "1"-"3" (as on the gali rate card); other codes keep the
 * main names.
 */
class DashboradFormGali : DashboradMain() {

    override fun submitbid(params: JsonObject): Call<JsonObject> = APIUtility.getService().apigalidisswarsubmitbid(params)

    /**
     * The names also set the input length: Left and Right Digit take one digit, Jodi Digit two.
     */
    override fun pananame(code: String?): String = when (code) {
        "1" -> "Left Digit"
        "2" -> "Right Digit"
        "3" -> "Jodi Digit"
        else -> super.pananame(code)
    }

    /**
     * Always false, so the Open/Close group is hidden.
     */
    override fun hassession(code: String?): Boolean = false
}
