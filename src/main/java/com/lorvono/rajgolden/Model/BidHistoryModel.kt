/*
 * Holds one bid record as read-only strings, and java.io serialization lets the whole record
 * travel as one object.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class BidHistoryModel (
    val game_name: String,
    val pana: String,
    val session: String,
    val digits: String,
    val closedigits: String,
    val points: String,
    val bid_tx_id: String,
    val bid_date: String
): Serializable
