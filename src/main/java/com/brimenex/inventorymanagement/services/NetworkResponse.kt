/*
 * Pairs a decoded response body with its HTTP status code, when known.
 */
package com.brimenex.inventorymanagement.services

class NetworkResponse<T>(val responseBody: T, val httpStatusCode: Int?)
