/*
 * Street address, coordinates and regional office ID of a hub.
 */
package com.brimenex.inventorymanagement.services.models

data class HubLocation(
    val coordinates: Coordinates,
    val addressLine1: String,
    val addressLine2: Any? = null,
    val city: String,
    val state: String,
    val postalCode: String,
    val regionalOfficeID: Long,
)
