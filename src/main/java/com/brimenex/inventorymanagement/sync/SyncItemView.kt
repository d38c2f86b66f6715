/*
 * Shows one queued sync object as a list row. bind chooses a decoder by the object's registration
 * id, and that decoder parses the JSON document with the session's shared Json instance.
 * setDisplayForStatus then writes the title, the details and a status icon. Decoding failures turn
 * into null, so the row still shows with fallback text instead of throwing.
 */
package com.brimenex.inventorymanagement.sync

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.SyncItemViewBinding
import com.brimenex.inventorymanagement.main.AppSession
import com.brimenex.inventorymanagement.persistence.entities.BarcodeScan
import com.brimenex.inventorymanagement.persistence.entities.EventLog
import com.brimenex.inventorymanagement.template.model.TemplatePayload
import com.brimenex.restsync.models.SyncObject
import com.brimenex.restsync.models.SyncStatus

import kotlinx.serialization.json.Json

class SyncItemView(val binding: SyncItemViewBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Fetched once per holder and reused across binds of recycled rows.
     */
    private val json: Json = AppSession.withInstance(itemView.context).json

    fun bind(syncObject: SyncObject) {
        when (syncObject.registrationId) {
            SyncRegistrationID.scan -> bindForBarcodeScan(syncObject)
            SyncRegistrationID.eventLog -> bindForEventLog(syncObject)
            SyncRegistrationID.templatePayload -> bindForBarcodeScan(syncObject)
            SyncRegistrationID.templateImages -> bindForTemplateImages(syncObject)
        }
    }

    private fun bindForBarcodeScan(syncObject: SyncObject) {
        // Any exception, such as malformed JSON, is caught and yields null, and the fields below
        // then fall back to empty text.
        val scan = try {
            json.decodeFromString<BarcodeScan?>(syncObject.document)
        } catch (e: Exception) {
            null
        }

        val scanType = scan?.scanType?.capitalized() ?: ""
        // The VIN wins over the barcode, and with neither, or after a failed decode, the details
        // are empty.
        val scanDetails = scan?.vin ?: scan?.barcode ?: ""

        setDisplayForStatus(syncObject.status, scanType, scanDetails)
    }

    private fun bindForEventLog(syncObject: SyncObject) {
        val eventLog = try {
            json.decodeFromString<EventLog?>(syncObject.document)
        } catch (e: Exception) {
            null
        }

        // The title is fixed, and the details use the log's type, or the generic label when
        // decoding failed or the type is null.
        setDisplayForStatus(syncObject.status, "Error event", eventLog?.type?.capitalized() ?: "Generic event record")
    }

    private fun bindForTemplateImages(syncObject: SyncObject) {
        val images = try {
            json.decodeFromString<TemplatePayload.Images?>(syncObject.document)
        } catch (e: Exception) {
            null
        }

        val type = images?.scanType?.capitalized() ?: ""
        // The title resource is formatted with the scan type, which is empty when decoding failed,
        // and the details again prefer the VIN over the barcode.
        setDisplayForStatus(syncObject.status, itemView.context.getString(R.string.template_image_manual_sync_title, type), (images?.vin ?: images?.barcode) ?: "")
    }

    private fun setDisplayForStatus(status: SyncStatus, syncTitle: String, syncDetails: String) {
        val context = binding.root.context
        binding.apply {
            syncStatusName.text = syncTitle
            statusDetails.text = syncDetails

            // Only PENDING and FAILED set an icon here, and each pairs a drawable with a tint
            // color.
            when (status) {
                SyncStatus.PENDING -> {
                    statusImage.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.ic_waiting_time_filled_24,
                            context.theme
                        )
                    )
                    statusImage.setColorFilter(ContextCompat.getColor(context, R.color.orange_100))
                }
                SyncStatus.FAILED -> {
                    statusImage.setImageDrawable(
                        ResourcesCompat.getDrawable(context.resources, R.drawable.ic_warning_24, context.theme)
                    )
                    statusImage.setColorFilter(ContextCompat.getColor(context, R.color.status_error))
                }
            }
        }
    }
}
