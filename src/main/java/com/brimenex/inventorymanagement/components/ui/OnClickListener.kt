/*
 * Single-method callback that receives an isPositiveClick flag on each click and can be written as
 * a lambda.
 */
package com.brimenex.inventorymanagement.components.ui

fun interface OnClickListener {
  fun onClick(isPositiveClick: Boolean)
}
