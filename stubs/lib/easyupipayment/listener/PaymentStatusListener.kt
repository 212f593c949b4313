// Stands in for the library com.shreyaspatil:EasyUpiPayment 3.x (PaymentStatusListener).
// A plain local replacement written from this app's callers, not the library's code: how
// EasyUpiPayment reports the outcome of startPayment().
package com.shreyaspatil.easyupipayment.listener

import com.shreyaspatil.easyupipayment.model.TransactionDetails

interface PaymentStatusListener {
    fun onTransactionCompleted(transactionDetails: TransactionDetails)

    fun onTransactionCancelled()
}
