package com.brimenex.inventorymanagement.assignment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.scanner.vindecoding.VerifyDialog
import com.brimenex.inventorymanagement.utils.HtmlParser
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AssignmentChickenDialog : DialogFragment() {

    companion object {
        /**
         * The stored key text differs from the constant name; read and write both go through
         * VIN_ARG, so keep them on the constant.
         */
        private const val VIN_ARG = "TYPE_ARG"
        fun getInstance(vin: String?): AssignmentChickenDialog {
            val dialog = AssignmentChickenDialog()
            val bundle = Bundle()
            bundle.putString(VIN_ARG, vin)
            dialog.arguments = bundle
            return dialog
        }

    }

    /**
     * The listener is not saved in arguments or state, so a recreated dialog has none until it is
     * set again, and its buttons then only dismiss.
     */
    private var onClickListener: VerifyDialog.OnClickListener? = null

    /**
     * Sets the callback that receives the pressed button of this dialog
     *
     * @param listener interface instance
     */
    fun setOnClickListener(listener: VerifyDialog.OnClickListener) {
        onClickListener = listener
    }

    /**
     * Overrides basic implementation of onCreateDialog to create and return AlertDialog instance.
     *
     * @param savedInstanceState previous state
     *
     * @return an AlertDialog instance
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater? = activity?.layoutInflater
        val builder = MaterialAlertDialogBuilder(requireActivity())
        val dialogView = inflater?.inflate(R.layout.assignment_exit_dialog, null).also {
            it?.findViewById<TextView>(R.id.textView2)?.text = HtmlParser.htmlStyledText(
                requireActivity(),
                R.string.assignment_exit_line_1,
                arguments?.getString(VIN_ARG) ?: "undetermined"
            )
        }
        builder.setView(dialogView)
        // Both buttons pass the platform button code to the listener, which tells "Finish" from
        // "Exit" by BUTTON_POSITIVE versus BUTTON_NEGATIVE.
        builder.setPositiveButton("No, Finish Assignment") { dialog, which ->
            if (onClickListener != null) {
                onClickListener!!.onClick(which)
            }

            dialog.dismiss()

        }

        builder.setNegativeButton(
            "Exit"
        ) { dialog, which ->
            if (onClickListener != null) {
                onClickListener!!.onClick(which)
            }

            dialog.dismiss()
        }
        val dialog = builder.create()
        // Back press and outside taps cannot close it, so the dialog ends only through a button
        // choice. Set on the fragment, since DialogFragment applies its own flag to the dialog.
        isCancelable = false
        return dialog
    }
}
