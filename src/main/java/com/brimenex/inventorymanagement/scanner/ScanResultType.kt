/*
 * Lists the kinds of scan result screen, each tied to the layout resource that ScanResultsDialog
 * inflates into its content area.
 */
package com.brimenex.inventorymanagement.scanner

import android.os.Parcelable
import androidx.annotation.LayoutRes
import com.brimenex.inventorymanagement.R
import kotlinx.parcelize.Parcelize

/**
 * Being Parcelable lets a constant be stored in the dialog's arguments Bundle and read back from
 * it.
 */
@Parcelize
enum class ScanResultType(@LayoutRes val layoutRes: Int): Parcelable {
    SEARCH_PROGRESS(R.layout.barcode_search_progress),
    MESSAGE_SUCCESS(R.layout.message_success),
    SCAN_FAILURE(R.layout.scan_failure),
    CHECK_IN_OUT_COMPLETE(R.layout.check_in_out_complete),
    SCAN_COMPLETE(R.layout.inventory_scan_complete);
}
