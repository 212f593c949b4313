/*
 * Holds one bid form entry as serializable strings: bit_id is fixed, while the other fields stay
 * reassignable.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class BitformModel (
    val bit_id: String,
    var date: String,
    var session: String,
    var digits: String,
    var digitsclose: String,
    var points: String
): Serializable
