// Stands in for the library com.shreyaspatil:EasyUpiPayment 3.x (TransactionStatus).
// A plain local replacement written from this app's callers, not the library's code.
package com.shreyaspatil.easyupipayment.model

enum class TransactionStatus {
    SUCCESS,
    FAILURE,
    SUBMITTED
}
