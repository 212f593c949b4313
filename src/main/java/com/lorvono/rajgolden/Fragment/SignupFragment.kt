/*
 * Collects a sign-up form's name, phone, email, password and security pin, checks them in a fixed
 * order, and asks the server whether the mobile number may continue. onCreateView binds the views
 * and wires two taps: one swaps this form for LoginFragment in the framlayout container, the other
 * runs the checks and calls checklogin only when all of them pass. checklogin sends the app key
 * and mobile, shows the progress dialog while it waits, and on a "true" status saves the form
 * values through Keystore and opens Otpscreen with the server's otp. On any other outcome it hides
 * the dialog and shows the server message or an error. The lateinit views are set in onCreateView,
 * which must run before any listener or callback reads them.
 */
package com.lorvono.rajgolden.Fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Otpscreen
import com.lorvono.rajgolden.R
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText

import java.util.regex.Pattern

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state beyond its views, the dialog and the last checked email, so a re-created fragment
 * starts with the form as the layout restores it.
 */
class SignupFragment : Fragment() {

    lateinit var btnnext: AppCompatButton
    lateinit var edtphone: EditText
    lateinit var edtpassword: ShowHidePasswordEditText
    lateinit var edtemail: EditText
    lateinit var edtname: EditText
    lateinit var edtsecurity: ShowHidePasswordEditText
    lateinit var pDialog: ProgressDialog
    lateinit var tpasssignin: LinearLayout
    lateinit var mainrelay: RelativeLayout
    /**
     * Set on each Next tap before the checks run; reading it before the first tap throws
     * UninitializedPropertyAccessException.
     */
    lateinit var emailv: String

    private val EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}"
    )

    fun isValidEmail(email: String): Boolean {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_signup, container, false)
        btnnext = view.findViewById(R.id.btnnext)
        mainrelay = view.findViewById(R.id.mainrelay)
        edtphone = view.findViewById(R.id.edtphone1)
        edtpassword = view.findViewById(R.id.edtpassword)
        edtname = view.findViewById(R.id.edtname)
        edtemail = view.findViewById(R.id.edtemail)
        edtsecurity = view.findViewById(R.id.edtsecurity)
        tpasssignin = view.findViewById(R.id.tpasssignin)

        // Hidden right after creation, whatever state the helper leaves it in, so the form opens
        // without a visible dialog; only checklogin shows it.
        pDialog = Progressbar.progressDialog(requireActivity())
        pDialog.dismiss()

        // replace is committed without addToBackStack, so Back does not return to this sign-up
        // form.
        tpasssignin.setOnClickListener(View.OnClickListener {
            val fragmentManager: FragmentManager? = fragmentManager

            var fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
            fragmentTransaction?.replace(R.id.framlayout, LoginFragment())
            fragmentTransaction?.commit()
            requireActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout)
        })

        btnnext.setOnClickListener(View.OnClickListener {
            hideKeyboard()

            // Strip leading and trailing whitespace/control characters from the email
            emailv = edtemail.text.toString().trim { it <= ' ' }

            // Checks run top to bottom and only the first failure is shown, so a two-letter name
            // like "Al" gives the name-length message even when every other field is empty.
            if (edtname.text.length == 0) {
                Snackbar.make(mainrelay, "Please enter your name", Snackbar.LENGTH_SHORT).show()
            } else if (edtname.text.length < 3) {
                Snackbar.make(
                        mainrelay,
                        "Name must be of atleast 3 characters length",
                        Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtphone.text.length == 0) {
                Snackbar.make(
                        mainrelay,
                        R.string.errorPhone,
                        Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtphone.text.length < 10) {
                Snackbar.make(
                        mainrelay,
                        R.string.errorPhoneLength,
                        Snackbar.LENGTH_SHORT
                ).show()
            } else if (!isValidEmail(emailv)) {
                Snackbar.make(mainrelay, "Please enter a valid email address", Snackbar.LENGTH_SHORT).show()
            } else if (edtpassword.text.length == 0) {
                Snackbar.make(
                        mainrelay,
                        R.string.errorPass,
                        Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtpassword.text.length < 5) {
                Snackbar.make(
                        mainrelay,
                        "New password must be of atleast 5 characters length",
                        Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtsecurity.text.length == 0) {
                Snackbar.make(
                        mainrelay,
                        "Please enter your security",
                        Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtsecurity.text.length < 4) {
                Snackbar.make(
                        mainrelay,
                        "Security pin must be of atleast 4 characters length",
                        Snackbar.LENGTH_SHORT
                ).show()
            } else {
                // Reached only when every check above passes; the email, name and pin are read
                // again from the fields inside the callback.
                checklogin(edtphone.text.toString().trim(), edtpassword.text.toString().trim())
            }

        })

        return view
    }

    private fun hideKeyboard() {
        val inp = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing has the focus until a field is tapped (none is focused when this form replaces the log-in form).
        requireActivity().currentFocus?.let { inp.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    /**
     * Only the mobile goes to the server; the password is passed along so it can be saved after a
     * "true" answer.
     */
    fun checklogin(mobile: String, password: String) {

        val activity = requireActivity()
        // When offline the request is never sent and the nointernet message is shown in the else
        // branch below.
        if (APIUtility.isNetworkAvalilable(activity)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.getApiKey())
            params.addProperty("mobile", mobile)

            APIUtility.getService().checkMobile(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                ) {
                    // A form left before the answer (its activity re-created or gone) takes no answer.
                    if (!isAdded) return
                    // A 2xx response lands here; a null body makes the !! throw, and a missing
                    // status, otp or msg key makes getString throw JSONException.
                    if (response.isSuccessful()) {
                        val jsonObject = JSONObject(response.body()!!.toString())
                        // Any status other than the exact text "true" counts as a refusal and
                        // shows the server's msg.
                        if (jsonObject.getString("status").equals("true")) {
                            pDialog.dismiss()
                            val context: Context = requireActivity()

                            val intent = Intent(context, Otpscreen::class.java)
                            intent.putExtra("otp", jsonObject.getString("otp"))

                            // Values are saved under fixed keys before the next screen starts; if
                            // getInstance returns null nothing is saved, but Otpscreen still opens
                            // with the otp.
                            val instance = Keystore.getInstance(requireActivity())
                            if (instance != null) {
                                instance.put("name", edtname.text.toString().trim())
                                instance.put("email", edtemail.text.toString().trim())
                                instance.put("mobile", mobile.toString())
                                instance.put("password", password.toString())
                                instance.put("security", edtsecurity.text.toString().trim())
                            }

                            startActivity(intent)
                        } else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT)
                                    .show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Non-2xx codes split into two messages, for example 500 gives "Internal
                        // server error" and 404 gives the longer server-problem toast.
                        if (response.code() == 500) {
                            Toast.makeText(requireActivity(), "Internal server error", Toast.LENGTH_SHORT)
                                    .show()
                        } else {
                            Toast.makeText(
                                    requireActivity(),
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(
                        call: Call<JsonObject>,
                        t: Throwable
                ) {
                    // A network or conversion failure also hides the dialog; when t.message is
                    // null the toast shows t.toString() instead.
                    if (!isAdded) return
                    pDialog.dismiss()
                    Toast.makeText(
                        requireActivity(),
                        t.message ?: t.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } else {
            // The dialog was never shown on this path; dismissing it keeps it hidden before the
            // offline message appears.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT)
                .show()
        }
    }
}
