/*
 * Holds a sub-category's id, name and icon plus a category_id string, all Serializable.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class SubCategoryModel(val sub_category_id:String, val category_id:String, val sub_category_name:String,
                            val sub_category_icon:String ):
    Serializable
