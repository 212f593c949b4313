/*
 * Wraps a single string value in a Serializable data class.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class SinglepanaModel( val valuename:String ):
    Serializable
