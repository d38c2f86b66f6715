/*
 * Holds an outcome as either Success with data or Error with an Exception. Error extends
 * Result<Nothing>, so it fits any Result type.
 */
package com.brimenex.inventorymanagement.utils

sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
}
