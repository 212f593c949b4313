/*
 * Builds a non-cancelable progress dialog whose content is layout_progress, shown over a
 * transparent window background.
 */
package com.lorvono.rajgolden.Utitly

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.lorvono.rajgolden.R

class Progressbar {
    companion object {
        fun progressDialog(mContext: Context): ProgressDialog {
            var progressDialog = ProgressDialog(mContext)
            try {

                // The dialog is shown first, and setContentView then replaces its default content.
                // Any exception is swallowed, and the dialog is still returned.
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                progressDialog!!.setContentView(R.layout.layout_progress)
            } catch (e: Exception) {
            }
            return progressDialog
        }

    }
}
