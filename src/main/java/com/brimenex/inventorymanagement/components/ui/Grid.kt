/*
 * Arranges itemCount slots into rows of a fixed number of columns, calling content with each
 * slot's index in row-major order, with the same spacing between rows and between cells.
 */
package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
private fun GridPreview() {
  Grid(
    columns = 3,
    itemCount = 5,
  ) {}
}

@Composable
fun Grid(
  columns: Int,
  itemCount: Int,
  modifier: Modifier = Modifier,
  spacing: Dp = 8.dp,
  content: @Composable (index: Int) -> Unit,
) {
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.spacedBy(spacing),
    horizontalAlignment = Alignment.Start,
  ) {
    // One extra row holds the remaining items when they don't fill a full row
    val rowCount = (itemCount / columns) + if (itemCount.mod(columns) > 0) 1 else 0
    // Columns must be above zero, or the division above throws; for example, 5 items in 3 columns
    // gives 1 + 1 = 2 rows.
    repeat(rowCount) { rowIndex ->
      Row(
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.Top,
      ) {
        val startIndex = rowIndex * columns
        repeat(columns) {
          val index = startIndex + it
          Box(contentAlignment = Alignment.TopStart) {
            // Slots past itemCount in the last row remain empty Boxes; with 5 items and 3 columns,
            // the second row covers indices 3 to 5, and index 5 gets no content.
            if (index < itemCount) {
              content(index)
            }
          }
        }
      }
    }
  }
}
