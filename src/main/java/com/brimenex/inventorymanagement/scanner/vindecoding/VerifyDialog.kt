/*
 * Shows a confirmation alert with Okay and Rescan buttons that cannot be dismissed any other way.
 * Callers build it with newInstance, which stores the title and message in the fragment arguments.
 * They then register a listener that gets the clicked button before the dialog closes.
 */
package com.brimenex.inventorymanagement.scanner.vindecoding

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class VerifyDialog : DialogFragment() {

    /**
     * which is the DialogInterface constant, BUTTON_POSITIVE for Okay or BUTTON_NEGATIVE for
     * Rescan, so one callback serves both buttons.
     */
    fun interface OnClickListener {
        fun onClick(which: Int)
    }

    /**
     * This listener is not kept in the arguments, so a fragment the system recreates has no
     * listener until setOnClickListener is called again.
     */
    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener) {
        this.onClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(VERIFY_TITLE_ARGS) ?: "Scanned VIN"

        return MaterialAlertDialogBuilder(requireActivity()).apply {
            setTitle(title)
            setMessage(arguments?.getString(VERIFY_MESSAGE_ARGS))
            setPositiveButton("Okay") { dialog, which ->
                onClickListener?.onClick(which)
                dialog.dismiss()
            }
            setNegativeButton("Rescan") { dialog, which ->
                onClickListener?.onClick(which)
                dialog.dismiss()
            }
        }.create().apply {
            setCancelable(false)
        }
    }

    companion object {
        private const val VERIFY_MESSAGE_ARGS = "BundleMessage"
        private const val VERIFY_TITLE_ARGS = "BundleTitle"

        fun newInstance(
            title: String? = null,
            message: String
        ): VerifyDialog = VerifyDialog().apply {
            arguments = Bundle().apply {
                putString(VERIFY_TITLE_ARGS, title)
                putString(VERIFY_MESSAGE_ARGS, message)
            }
            isCancelable = false
        }
    }
}
