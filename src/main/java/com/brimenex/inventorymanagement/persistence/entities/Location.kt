/*
 * Geographic position with nullable accuracy, kotlinx-serializable and Parcelable for passing
 * through Android Intents and Bundles.
 */
package com.brimenex.inventorymanagement.persistence.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class Location(val latitude: Double, val longitude: Double, val accuracy: Float?) :
    Parcelable
