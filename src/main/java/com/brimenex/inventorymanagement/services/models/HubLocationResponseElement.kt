/*
 * Pairs a hub location with its straight-line, mileage and driving-time distances.
 */
package com.brimenex.inventorymanagement.services.models

data class HubLocationResponseElement(
    val distanceStraightLine: Double,
    val hubLocation: HubLocation,
    val distanceInMiles: Double,
    val distanceInDrivingTime: String
)
