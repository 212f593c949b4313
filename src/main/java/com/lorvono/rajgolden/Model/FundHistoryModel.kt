/*
 * Holds one fund request record as read-only strings, amount and insert date included,
 * serializable through java.io.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class FundHistoryModel(
    val fund_request_id: String,
    val request_amount: String,
    val request_number: String,
    val request_status: String,
    val fund_payment_receipt: String,
    val insert_date: String
): Serializable
