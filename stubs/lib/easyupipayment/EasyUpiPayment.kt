// Stands in for the library com.shreyaspatil:EasyUpiPayment 3.x (EasyUpiPayment and its Builder).
// A plain local replacement written from this app's callers, not the library's code. It is a
// payment service, so this replacement never pays and opens no UPI app: startPayment() reports
// onTransactionCancelled() to the listener (posted on the main looper). Only a test sets
// EasyUpiPayment.testResult (default null = not paid); when it is set, startPayment() instead
// reports onTransactionCompleted with that status and the transaction id and ref id given to
// the Builder. The Builder's app, payee, description and amount are only recorded.
package com.shreyaspatil.easyupipayment

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.shreyaspatil.easyupipayment.listener.PaymentStatusListener
import com.shreyaspatil.easyupipayment.model.PaymentApp
import com.shreyaspatil.easyupipayment.model.TransactionDetails
import com.shreyaspatil.easyupipayment.model.TransactionStatus

class EasyUpiPayment private constructor(
    private val transactionId: String,
    private val transactionRefId: String
) {

    private var listener: PaymentStatusListener? = null

    fun setPaymentStatusListener(listener: PaymentStatusListener) {
        this.listener = listener
    }

    fun startPayment() {
        val status = testResult
        Handler(Looper.getMainLooper()).post {
            if (status == null) {
                listener?.onTransactionCancelled()
            } else {
                listener?.onTransactionCompleted(TransactionDetails(transactionId, transactionRefId, status))
            }
        }
    }

    class Builder(private val activity: Activity) {
        private var paymentApp: PaymentApp? = null
        private var payeeVpa = ""
        private var payeeName = ""
        private var transactionId = ""
        private var transactionRefId = ""
        private var description = ""
        private var amount = ""

        fun with(paymentApp: PaymentApp): Builder {
            this.paymentApp = paymentApp
            return this
        }

        fun setPayeeVpa(payeeVpa: String): Builder {
            this.payeeVpa = payeeVpa
            return this
        }

        fun setPayeeName(payeeName: String): Builder {
            this.payeeName = payeeName
            return this
        }

        fun setTransactionId(transactionId: String): Builder {
            this.transactionId = transactionId
            return this
        }

        fun setTransactionRefId(transactionRefId: String): Builder {
            this.transactionRefId = transactionRefId
            return this
        }

        fun setDescription(description: String): Builder {
            this.description = description
            return this
        }

        fun setAmount(amount: String): Builder {
            this.amount = amount
            return this
        }

        /**
         * Nothing is checked here, unlike the library's build(), which throws on a malformed payee
         * VPA, a blank transaction id or an amount not written like 10.00.
         */
        fun build(): EasyUpiPayment = EasyUpiPayment(transactionId, transactionRefId)
    }

    companion object {
        /** Set only by tests: the status a payment reports. Default null = the payment is not made. */
        @JvmStatic
        var testResult: TransactionStatus? = null
    }
}
