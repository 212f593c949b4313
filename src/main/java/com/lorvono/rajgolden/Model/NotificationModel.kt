/*
 * Pairs a message with its insert date, both kept as strings.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class NotificationModel(val msg: String, val insert_date: String): Serializable
