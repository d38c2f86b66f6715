/*
 * Shows a dialog with one text field whose filters upper-case the input, drop characters outside
 * the options' set and cap its length, while the confirm button follows whether the length is
 * within bounds. Options, hint, input type and listener are read in onCreateDialog, so they must
 * be set before the dialog is shown. They are plain fields, so a fragment recreated by the system
 * starts with the defaults and no listener.
 */
package com.brimenex.inventorymanagement.manual

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import com.brimenex.inventorymanagement.databinding.ManualEntryFragmentBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Lets the user type a value; confirm is enabled only while the length is within the options,
 * and input is limited to the options' characters, in upper case.
 */
class ManualEntryDialog : DialogFragment() {

    /**
     * Confirm hands over the typed text; cancel is reported when the dialog is cancelled, for
     * example by back or a tap outside.
     */
    interface OnActionListener {
        fun onCancel()
        fun onConfirm(value: String)
    }

    private var options = ManualEntryOptions()
    private var hintText: CharSequence? = null
    private var inputType: Int? = null
    private var onActionListener: OnActionListener? = null

    fun setOptions(options: ManualEntryOptions) {
        this.options = options
    }

    fun setHintText(hintText: CharSequence) {
        this.hintText = hintText
    }

    fun setInputType(inputType: Int) {
        this.inputType = inputType
    }

    fun setOnActionListener(listener: OnActionListener) {
        onActionListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = ManualEntryFragmentBinding.inflate(requireActivity().layoutInflater)
        // A maxLength of -1 means no limit; it becomes Int.MAX_VALUE so one bound serves both the
        // length filter and the enable check.
        val maxLength = if (options.maxLength == -1) Int.MAX_VALUE else options.maxLength
        val characters = options.acceptableCharacters.getCharacters()

        binding.manualEditText.apply {
            hintText?.let { hint = it }
            this@ManualEntryDialog.inputType?.let { inputType = it }
            // The filters run in order, so AllCaps turns the text upper-case before the character
            // check. For example, if the set holds only 'A' and 'B', typing "ab1" keeps "AB".
            filters = arrayOf(
                InputFilter.AllCaps(),
                InputFilter { source, start, end, _, _, _ ->
                    source.subSequence(start, end).filter { characters.contains(it) }
                },
                InputFilter.LengthFilter(maxLength)
            )
            // With minLength 3 and maxLength 5, lengths 3 to 5 enable confirm and length 2
            // disables it.
            doAfterTextChanged {
                binding.confirmButton.isEnabled = (it?.length ?: 0) in options.minLength..maxLength
            }
        }

        // Starts disabled because the check above runs only after the text changes.
        binding.confirmButton.isEnabled = false
        binding.confirmButton.setOnClickListener {
            onActionListener?.onConfirm(binding.manualEditText.text.toString())
            dismiss()
        }

        return MaterialAlertDialogBuilder(requireActivity())
            .setView(binding.root)
            .create()
    }

    /**
     * dismiss() after confirm does not come through here, so confirming never also reports a
     * cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onActionListener?.onCancel()
    }
}
