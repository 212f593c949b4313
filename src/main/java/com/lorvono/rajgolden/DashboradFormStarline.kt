package com.lorvono.rajgolden

import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility

import retrofit2.Call

/**
 * Starline bid form, opened by DashboardStarline: the main form with starline's submit call.
 * Starline bids have no session (sent as "").
 */
class DashboradFormStarline : DashboradMain() {

    override fun submitbid(params: JsonObject): Call<JsonObject> = APIUtility.getService().apistarlinesubmitbid(params)

    /**
     * Always false, so the Open/Close group is hidden and every bid is sent with session "".
     */
    override fun hassession(code: String?): Boolean = false
}
