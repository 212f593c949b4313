/*
 * Runs the login screen: it checks the typed phone number and password, posts them to the login
 * service through Retrofit, and on success saves the returned profile fields with Keystore and
 * opens MainActivity. Two links lead elsewhere: one opens Forgotpassword, the other swaps
 * SignupFragment into the activity's framlayout container. The views and the shared progress
 * dialog are set up in onCreateView before any listener can fire, and the asynchronous login
 * callbacks then read them.
 */
package com.lorvono.rajgolden.Fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Forgotpassword
import com.lorvono.rajgolden.MainActivity
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.R
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginFragment : Fragment() {
    lateinit var edtphone:EditText
    lateinit var edtpassword:EditText
    lateinit var login:AppCompatButton
    lateinit var tipassrecovery:TextView
    lateinit var mainrelay: RelativeLayout
    lateinit var tpassregist:LinearLayout
    /**
     * Built once in onCreateView and shared with the login callbacks. apiuserlogin shows it before
     * the request, and every outcome branch dismisses it.
     */
    lateinit var pDialog: ProgressDialog
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.fragment_login, container, false)
        edtphone=view.findViewById(R.id.edtphone)
        edtpassword=view.findViewById(R.id.edtpassword)
        login=view.findViewById(R.id.login)
        tipassrecovery=view.findViewById(R.id.tipassrecovery)
        mainrelay=view.findViewById(R.id.mainrelay)
        tpassregist=view.findViewById(R.id.tpassregist)
        pDialog= Progressbar.progressDialog(requireActivity())
        // Dismissed straight after creation, so the screen never opens with the spinner up. Only
        // apiuserlogin shows it.
        pDialog.dismiss()
        tipassrecovery.setOnClickListener {
            startActivity(Intent(requireActivity(),
                Forgotpassword::class.java))
            requireActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
        tpassregist.setOnClickListener {
            // fragmentManager can be null when the fragment is not attached. The safe calls then
            // skip the swap without any error.
            val fragmentReplace: FragmentTransaction? =
                fragmentManager?.beginTransaction()
            fragmentReplace?.replace(R.id.framlayout, SignupFragment())
            fragmentReplace?.commit()
            requireActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        }
        // Focuses the phone field and asks for the soft keyboard, so the user can type at once.
        edtphone.requestFocus()
        val imm: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtphone, InputMethodManager.SHOW_IMPLICIT)
        login.setOnClickListener {
            hideKeyboard()
            // Checks run in order and only the first failure gets a Snackbar. For example, phone
            // "98765" passes the empty check, fails 5 < 10, and the password is never examined.
            if(edtphone.text.isEmpty()){
                Snackbar.make(
                    mainrelay,
                    R.string.errorPhone,
                    Snackbar.LENGTH_SHORT
                ).show()
            }else if(edtphone.text.length<10){
                Snackbar.make(
                    mainrelay,
                    R.string.errorPhoneLength,
                    Snackbar.LENGTH_SHORT
                ).show()
            }else if(edtpassword.text.isEmpty()){
                Snackbar.make(mainrelay, R.string.errorPass, Snackbar.LENGTH_SHORT).show()
            }else if(edtpassword.text.length<5) {
                Snackbar.make(
                    mainrelay,
                    "New password must be of atleast 5 characters length",
                    Snackbar.LENGTH_SHORT
                ).show()
            }else{
                // Trimming happens only here. The length checks above counted the raw text, spaces
                // included.
                apiuserlogin(edtphone.text.toString().trim(),edtpassword.text.toString().trim())
            }
        }
        return view

    }
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of whichever view currently has focus to close the keyboard.
        imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
    }
    /**
     * Sends the login request only when the network check passes; otherwise it shows the
     * no-internet Snackbar. The JSON body carries the app key, mobile and password, and the reply
     * is handled asynchronously by the callback below.
     */
    fun apiuserlogin(mobile:String,password:String){
        if (APIUtility.isNetworkAvalilable(requireActivity()).not()){
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }else{
            pDialog.show()
            val jsonObject= JsonObject()
            jsonObject.addProperty("app_key",APIUtility.apiKey)
            jsonObject.addProperty("mobile",mobile)
            jsonObject.addProperty("password",password)

            // Retrofit delivers these callbacks on the Android main thread, so they can touch
            // views and show Snackbars directly.
            APIUtility.getService().login(jsonObject).enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    Log.d("Responce",response.toString())
                    // A form left before the answer (its activity re-created or gone) takes no answer.
                    if (!isAdded) return
                    if (response!!.isSuccessful){
                        // The Gson body is turned back into text and re-parsed with org.json, so
                        // that fields can be read with getString.
                        val responceData= response.body()!!.toString()
                        val jsonObject= JSONObject(responceData)
                        // Status is compared as a string, so only a value that reads as "true"
                        // counts as success. Any other value shows the invalid-login Snackbar.
                        if (jsonObject.getString("status")=="true"){
                            pDialog.dismiss()
                            val keystore= Keystore.getInstance(requireActivity())
                            // If getInstance returns null, nothing is stored, but MainActivity is
                            // still started below.
                            if (keystore!=null){
                                // Each getString throws JSONException when its key is missing. In
                                // that case, values already put stay saved, and the remaining puts
                                // and the start of MainActivity do not run.
                                keystore.put("user_id",jsonObject.getString("user_id"))
                                keystore.put("user_name",jsonObject.getString("user_name"))
                                keystore.put("email",jsonObject.getString("email"))
                                // Stores the number the user typed. The two keys below store
                                // numbers taken from the server reply.
                                keystore.put("mobileno",mobile)
                                keystore.put("whatappnumber",jsonObject.getString("mobile_no"))
                                keystore.put("mobile",jsonObject.getString("mobile"))
                                keystore.put("notification_status",jsonObject.getString("notification_status"))
                                keystore.put("security_pin",jsonObject.getString("security_pin"))
                            }
                            startActivity(Intent(activity!!, MainActivity::class.java))

                        }else{
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, "Invalid login details", Snackbar.LENGTH_SHORT).show()

                        }
                    }else{
                        pDialog.dismiss()
                        // A 500 gets its own message, and every other non-success code shares the
                        // generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                activity!!,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                activity!!,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (!isAdded) return
                    pDialog.dismiss()
                    // Falls back to the throwable's toString when it carries no message.
                    Toast.makeText(activity!!, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }

            })
        }
    }

}
