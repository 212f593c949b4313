/*
 * Holds one notice's title, message and two dates, all as strings.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class NoticeModel(val notice_title:String, val notice_msg:String, val notice_date:String, val insert_date:String):
    Serializable
