/*
 * Two scan targets, VIN and STICKER, with no behavior of their own.
 */
package com.brimenex.inventorymanagement.assignment

enum class ScanOperation { VIN, STICKER }
