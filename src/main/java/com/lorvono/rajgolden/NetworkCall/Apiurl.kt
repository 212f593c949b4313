/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Retrofit builds the
 * implementation, and each method returns an unsent Call that the caller must execute or enqueue.
 * All but one method POST a Gson JsonObject as the body, so the field names and values are set by
 * whoever builds that object, not by these signatures. Every response comes back as a raw
 * JsonObject. The last method sends a multipart form instead.
 */
package com.lorvono.rajgolden.NetworkCall

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Paths have no leading slash, so Retrofit appends them to the base URL's path. That base URL
 * needs a trailing slash, or its last segment gets replaced. The parameter name loginRequest is
 * reused for every body and does not restrict what is sent.
 */
interface Apiurl {

    /**
     * signIn posts to the registration path; login below is the one that reaches api-user-login.
     */
    @POST("api-user-registration")
    fun signIn(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-user-login")
    fun login(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-check-mobile")
    fun checkMobile(@Body loginRequest: JsonObject): Call<JsonObject>

    /**
     * getOtp uses the forgot-password mobile check, a different path from checkMobile above.
     */
    @POST("api-forget-check-mobile")
    fun getOtp(@Body loginRequest: JsonObject): Call<JsonObject>

    /**
     * This posts to api-forgot-password, while apichangepassword further down posts to
     * api-change-password. The two paths are easy to confuse.
     */
    @POST("api-forgot-password")
    fun changePassword(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-resend-otp")
    fun resendOtp(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-get-dashboard-data")
    fun apigetdashboarddata(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-get-profile")
    fun apigetprofile(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-profile-update")
    fun apiprofileupdate(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-change-password")
    fun apichangepassword(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-game-rates")
    fun apigamerates(@Body loginRequest: JsonObject): Call<JsonObject>

    /**
     * This and apiviewwallettransactionhistory reach two distinct wallet history paths.
     */
    @POST("api-wallet-transaction-history")
    fun apiwallettransactionhistory(@Body loginRequest: JsonObject): Call<JsonObject>

    /**
     * Bid history, and the winning history below it, each come in three parallel paths: plain,
     * starline and galidisswar. The caller picks the method that matches the game type.
     */
    @POST("api-bid-history-data")
    fun apibidhistorydata(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-starline-bid-history-data")
    fun apistarlinebidhistorydata(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-galidisswar-bid-history-data")
    fun apigalidisswarbidhistorydata(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-wining-history-data")
    fun apiwininghistorydata(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-starline-wining-history-data")
    fun apistarlinewininghistorydata(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-galidisswar-wining-history-data")
    fun apigalidisswarwininghistorydata(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-get-current-date")
    fun apigetcurrentdate(@Body loginRequest: JsonObject): Call<JsonObject>

    /**
     * Game status checks follow the same three-way split; apicheckgamesactiveinactive is a
     * separate path again.
     */
    @POST("api-check-game-status")
    fun apicheckgamestatus(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-check-starline-game-status")
    fun apicheckstarlinegamestatus(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-check-galidisswar-game-status")
    fun apicheckgalidisswargamestatus(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-check-games-active-inactive")
    fun apicheckgamesactiveinactive(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-galidisswar-game-rates")
    fun apigalidisswargamerates(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-starline-game-rates")
    fun apistarlinegamerates(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-check-user-for-transfer-amt")
    fun apicheckuserfortransferamt(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-view-wallet-transaction-history")
    fun apiviewwallettransactionhistory(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-add-user-bank-details")
    fun apiadduserbankdetails(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-how-to-play")
    fun apihowtoplay(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-admin-bank-details")
    fun apiadminbankdetails(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-get-contact-details")
    fun apigetcontactdetails(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-get-slider-images")
    fun apigetsliderimages(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-starline-game")
    fun apistarlinegame(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-galidisswar-game")
    fun apigalidisswargame(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-add-user-upi-details")
    fun apiadduserupidetails(@Body loginRequest: JsonObject): Call<JsonObject>


    /**
     * Starline and galidisswar bids go to their own submit paths; apisubmitbid further down is the
     * plain one.
     */
    @POST("api-starline-submit-bid")
    fun apistarlinesubmitbid(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-galidisswar-submit-bid")
    fun apigalidisswarsubmitbid(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-user-payment-method-list")
    fun apiuserpaymentmethodlist(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-user-transfer-wallet-balance")
    fun apiusertransferwalletbalance(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-submit-contact-us")
    fun apisubmitcontactus(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-last-fund-request-detail")
    fun apilastfundrequestdetail(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-add-money-via-upi")
    fun apiaddmoneyviaupi(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-get-notice")
    fun apigetnotice(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-submit-bid")
    fun apisubmitbid(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-get-user-payment-details")
    fun apigetuserpaymentdetails(@Body loginRequest: JsonObject): Call<JsonObject>


    @POST("api-get-notification")
    fun apigetnotification(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-user-withdraw-transaction-history")
    fun apiuserwithdrawtransactionhistory(@Body loginRequest: JsonObject): Call<JsonObject>

    @POST("api-user-withdraw-fund-request")
    fun apiuserwithdrawfundrequest(@Body loginRequest: JsonObject): Call<JsonObject>

    /**
     * Multipart sends multipart/form-data. The image is a ready-built Part whose form name and
     * filename come from the caller. A null image part is left out by Retrofit, so the request
     * then carries only app_key and fund_request_id, each named by its annotation.
     */
    @Multipart
    @POST("api-fund-payment-slip-upload")
    fun editfundpayment(@Part image: MultipartBody.Part?,
                        @Part("app_key") App_key : RequestBody,
                        @Part("fund_request_id") fund_request_id : RequestBody) : Call<JsonObject>



}
