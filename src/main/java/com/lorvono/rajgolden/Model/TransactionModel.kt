/*
 * Holds one transaction record as String fields; being Serializable lets the whole record be
 * written or passed as one object.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class TransactionModel(
    val transaction_id: String,
    val amount: String,
    val transaction_type: String,
    val transaction_note: String,
    val transfer_note: String,
    val amount_status: String,
    val insert_date: String,
    val tx_request_number: String
):Serializable
