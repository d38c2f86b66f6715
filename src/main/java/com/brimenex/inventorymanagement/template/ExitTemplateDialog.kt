/*
 * Shows a confirmation dialog. Its title, message, sub-message and two button labels come from an
 * ExitDialogArguments parcel and a barcode string, both put in the fragment arguments by
 * newInstance. onCreateDialog inflates the custom layout through getDialogView, which fills the
 * views and wires both buttons to onClickListener. buildMessage formats the barcode into the
 * message and makes it bold. The buttons do not dismiss the dialog themselves in this code.
 */
package com.brimenex.inventorymanagement.template

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.TextView.BufferType
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.template.scanner.ExitDialogArguments
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ExitTemplateDialog : DialogFragment() {

  /**
   * Receives DialogInterface.BUTTON_POSITIVE from the exit (secondary) button and BUTTON_NEGATIVE
   * from the cancel (primary) button; while it is null, taps do nothing.
   */
  var onClickListener: ((Int) -> Unit)? = null

  @SuppressLint("InflateParams")
  private fun getDialogView(inflater: LayoutInflater): View? = inflater
    .inflate(R.layout.exit_template_dialog_fragment, null)
    ?.let { view ->
      arguments
        ?.let { bundle ->
          val arguments = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later use the typed getParcelable; older releases read the value untyped,
            // and the safe cast turns a missing or foreign value into null.
            bundle.getParcelable(ARG_EXIT_ARGUMENTS, ExitDialogArguments::class.java)
          } else {
            bundle.getParcelable<Parcelable>(ARG_EXIT_ARGUMENTS) as? ExitDialogArguments
          }

          // Without the parcel, the layout is returned with its default texts and no button
          // listeners.
          if (arguments != null) {
            view.findViewById<TextView>(R.id.title).text = getString(arguments.title)
            // The local arguments shadows the fragment property, so this.arguments is needed to
            // reach the bundle; a missing barcode becomes empty and leaves the message unbolded.
            view.findViewById<TextView>(R.id.text)
              .setText(
                buildMessage(
                  arguments.message,
                  this.arguments?.getString(ARG_BARCODE) ?: ""
                ), BufferType.SPANNABLE
              )
            view.findViewById<TextView>(R.id.subText).text = getString(arguments.subMessage)

            view.findViewById<MaterialButton>(R.id.secondaryButton).let {
              it.text = getString(arguments.exitButtonText)
              it.setOnClickListener {
                onClickListener?.invoke(DialogInterface.BUTTON_POSITIVE)
              }
            }

            view.findViewById<MaterialButton>(R.id.primaryButton).let {
              it.text = getString(arguments.cancelButtonText)
              it.setOnClickListener {
                onClickListener?.invoke(DialogInterface.BUTTON_NEGATIVE)
              }
            }
          }
        }

      view
    }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = MaterialAlertDialogBuilder(requireActivity())
    val inflater = requireActivity().layoutInflater

    builder.setView(getDialogView(inflater))
    return builder.create().apply {
      setCancelable(true)
    }
  }

  /**
   * Creates the message with the [barcode] in bold
   */
  private fun buildMessage(@StringRes messageResId: Int, barcode: String): SpannableString {
    // The barcode is passed as the format argument, so the resource string is expected to hold a
    // placeholder for it.
    val message = buildString {
      append(getString(messageResId, barcode))
    }
    val spannable = SpannableString(message)
    if (barcode.isNotEmpty()) {
      // Only the first occurrence is bolded; for example, the text Barcode 123 unknown with
      // barcode 123 gives start 8 and end 11.
      val start = spannable.indexOf(barcode)
      val end = start + barcode.length
      spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannable
  }

  companion object {
    private const val ARG_EXIT_ARGUMENTS = "EXIT_ARGUMENTS"
    private const val ARG_BARCODE = "BARCODE_ARGUMENT"

    fun newInstance(
      exitDialogArguments: ExitDialogArguments,
      barcode: String
    ): ExitTemplateDialog = ExitTemplateDialog()
      .also { dialog ->
        dialog.arguments = Bundle().also {
          // Both values live in the arguments bundle, so they come back when the fragment is
          // recreated.
          it.putParcelable(ARG_EXIT_ARGUMENTS, exitDialogArguments)
          it.putString(ARG_BARCODE, barcode)
        }
        dialog.isCancelable = true
      }
  }
}
