/*
 * Holds one game's ids, names, open and close times and results, a message with its status, and a
 * chart URL, all as plain Serializable strings.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class HomeModel( val game_id:String,
                      val game_name:String,
                      val game_name_hindi: String,
                      val open_time: String, val close_time: String,
                      val msg: String,
                      val msg_status:String,
                      val open_result: String, val close_result: String,
                      val web_chart_url: String  ):Serializable
