/*
 * Shows a non-cancelable Material alert dialog with a title, two detail texts and a positive and a
 * negative button. Its configuration travels as a Parcelable Options in the fragment arguments,
 * which newInstance sets up. onCreateDialog reads the Options back and fills the inflated layout,
 * using string resources when title or details are null. It then wires both buttons to an optional
 * listener, which receives true for the positive button and false for the negative one. With no
 * listener set, either button dismisses the dialog. The listener is kept only in a field, not in
 * the arguments bundle.
 */
package com.brimenex.inventorymanagement.components.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brimenex.inventorymanagement.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ChickenTestDialog: DialogFragment() {

    companion object {
        private const val OPTIONS_ARGS = "OPTIONS_ARGS"

        fun newInstance (options: Options) : ChickenTestDialog {
            val f = ChickenTestDialog()
            val args = Bundle()
            args.putParcelable(OPTIONS_ARGS, options)
            f.arguments = args

            return f
        }
    }

    /**
     * The five fields must be written and read in the same order, or values shift into the wrong
     * properties.
     */
    data class Options(
        var title: String? = null,
        var details: String? = null,
        var detailsTwo: String? = null,
        var positiveButtonText: String = "Okay",
        var negativeButtonText: String = "Cancel"
        ) : Parcelable {
            companion object CREATOR : Parcelable.Creator<Options> {
                /**
                 * Reads in the order writeToParcel writes. The last two are asserted non-null
                 * because writeToParcel always writes their non-null String values.
                 */
                override fun createFromParcel(parcel: Parcel): Options {
                    return Options(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<Options?> {
                    return arrayOfNulls(size)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(title)
                dest.writeString(details)
                dest.writeString(detailsTwo)
                dest.writeString(positiveButtonText)
                dest.writeString(negativeButtonText)
            }
        }

    /**
     * When set, button clicks go to this listener instead of calling dismiss() directly.
     */
    private var onClickListener: OnClickListener? = null
    fun setOnClickListener (listener: OnClickListener) {
       onClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        val view = this.activity?.layoutInflater?.inflate(R.layout.chicken_test_dialog, null)
        // The !! throws if the arguments or the Options entry are missing, so instances must come
        // from newInstance.
        val options = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(
                    OPTIONS_ARGS,
                    Options::class.java
                )
            } else {
                // Method is deprecated when version is >= API 33
                // This is here for compatibility.
                @Suppress("DEPRECATION")
                it.getParcelable<Options>(OPTIONS_ARGS)
            }
        }!!

        // Set dialog text
        view?.findViewById<TextView>(R.id.titleTextView)?.apply {
            this.text = options.title ?: getString(R.string.chicken_test_title_text)
        }
        view?.findViewById<TextView>(R.id.detailsText1)?.apply {
            this.text = options.details ?: getString(R.string.chicken_test_details_text_1)
        }

        // detailsTwo has no resource fallback; when it is null, the layout's own text for
        // detailsText2 stays.
        options.detailsTwo?.apply {
            view?.findViewById<TextView>(R.id.detailsText2)?.text = this
        }

        builder.setView(view)
        // Reports true to the listener; without one, the dialog is dismissed here.
        builder.setPositiveButton(options.positiveButtonText) { dialog, which ->
            if (onClickListener != null) {
                onClickListener!!.onClick(true)
            } else {
                dialog.dismiss()
            }
        }

        // Same as the positive button, but reports false.
        builder.setNegativeButton(options.negativeButtonText) { dialog, which ->
            if (onClickListener != null) {
                onClickListener!!.onClick(false)
            } else {
                dialog.dismiss()
            }
        }
        val dialog = builder.create()

        // Dialog can only be closed w/ button click; the fragment's flag is the one it applies to
        // its dialog when it is shown.
        isCancelable = false

        return dialog
    }

}
