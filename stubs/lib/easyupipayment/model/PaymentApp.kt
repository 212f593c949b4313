// Stands in for the library com.shreyaspatil:EasyUpiPayment 3.x (PaymentApp).
// A plain local replacement written from this app's callers, not the library's code: the UPI
// apps the app lets the user choose.
package com.shreyaspatil.easyupipayment.model

/**
 * Two values only; the library's enum also has ALL and other UPI apps.
 */
enum class PaymentApp {
    GOOGLE_PAY,
    PHONE_PE
}
