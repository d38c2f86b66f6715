/*
 * Two scan modes, CONTINUOUS and SINGLE, with no behavior of their own.
 */
package com.brimenex.inventorymanagement.assignment

enum class ScanMode {
    CONTINUOUS, SINGLE
}
