/*
 * Holds one winning-history entry as String fields; Serializable lets the entry be passed as one
 * object.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class WinningHistoryModel(
    val amount: String,
    val transaction_type: String,
    val transaction_note: String,
    val amount_status: String,
    val tx_request_number: String,
    val wining_date: String
):Serializable
