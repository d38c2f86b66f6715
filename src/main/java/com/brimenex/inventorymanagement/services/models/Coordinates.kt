/*
 * Holds a latitude and longitude pair as doubles, with value equality.
 */
package com.brimenex.inventorymanagement.services.models

data class Coordinates(
    val latitude: Double,
    val longitude: Double,
)
