package com.brimenex.inventorymanagement.services.models

import android.os.Parcelable
import com.brimenex.inventorymanagement.checkinout.models.CheckInOutReason
import com.brimenex.inventorymanagement.template.model.TemplateModel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * The hub's answer to a barcode lookup. messageCode 1 and 6 ask to assign the barcode, 2 and 5
 * carry the vehicle's details; reasons and template are those of the workflow looked up.
 */
@Parcelize
@Serializable
data class BarcodeDetailsResponse(
    val barcode: String,
    val vin: String? = null,
    val message: String? = null,
    val messageCode: Int,
    val blNumbers: List<String> = emptyList(),
    val reasons: List<CheckInOutReason> = emptyList(),
    val make: String? = null,
    val model: String? = null,
    val fuelType: String? = null,
    val template: TemplateModel? = null,
) : Parcelable {
    /**
     * ["BL1", "BL2"] gives "BL1, BL2", and an empty list gives "". A null or missing fuelType is
     * never valid.
     */
    val blsDisplayText: String
        get() = blNumbers.joinToString(", ")

    // The battery workflows need a vehicle with a traction battery.
    fun isFuelTypeValid(): Boolean = fuelType in listOf("ELECTRIC", "PLUG_IN_HYBRID")
}
