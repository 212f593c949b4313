// Stands in for the library com.shreyaspatil:EasyUpiPayment 3.x (TransactionDetails).
// A plain local replacement written from this app's callers, not the library's code: the
// outcome EasyUpiPayment passes to onTransactionCompleted.
package com.shreyaspatil.easyupipayment.model

data class TransactionDetails(
    val transactionId: String,
    val transactionRefId: String,
    val transactionStatus: TransactionStatus
)
