/*
 * Width fractions, a default and a smaller one, for labeled input fields.
 */
package com.brimenex.inventorymanagement.components.ui

object LabeledInputFieldDefaults {
  const val DEFAULT_WIDTH_FRACTION = 0.85f
  const val WIDTH_FRACTION_SMALL = 0.55f
}
