/*
 * Holds a category's id, name and icon as read-only serializable strings.
 */
package com.lorvono.rajgolden.Model

import java.io.Serializable

data class CategoryModel (
    val category_id: String,
    val category_name: String,
    val category_icon: String
): Serializable
