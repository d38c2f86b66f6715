/*
 * Bottom sheet that shows the image and text of the DialogReason passed to newInstance, then
 * reports cancel or confirm to a listener before dismissing itself. The reason lives in the
 * arguments bundle, so it survives re-creation. The listener is a plain field, so a re-created
 * instance has none until setOnClickListener is called again, and its buttons only dismiss. The
 * view binding exists only between onCreateView and onDestroyView.
 */
package com.brimenex.inventorymanagement.workflow

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.brimenex.inventorymanagement.databinding.PermissionRequestDialogBinding
import com.brimenex.inventorymanagement.scanner.vindecoding.VerifyDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PermissionRequestBottomDialog: BottomSheetDialogFragment() {

    private var _binding: PermissionRequestDialogBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window.
     */
    private val binding
        get() = _binding!!

    private var onClickListener: VerifyDialog.OnClickListener? = null


    companion object {
        private const val REASON_ARG = "REASON_ARG"

        fun newInstance(reason: DialogReason): PermissionRequestBottomDialog {
            return PermissionRequestBottomDialog().apply {
                val bundle = bundleOf(
                    REASON_ARG to reason
                )
                arguments = bundle
            }
        }
    }

    fun setOnClickListener(listener: VerifyDialog.OnClickListener) {
        this.onClickListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The typed getParcelable overload needs API 33; older levels use the untyped call with a
        // safe cast.
        val reason =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments?.getParcelable(REASON_ARG, DialogReason::class.java)
            else arguments?.getParcelable(REASON_ARG) as? DialogReason
        // Fails fast when the dialog was created without newInstance.
        reason!!
        _binding = PermissionRequestDialogBinding.inflate(inflater, container, false)

        binding.image.setImageResource(reason.imageResId)
        binding.text.text = getText(reason.stringResId)
        binding.cancelButton.setOnClickListener {
            onClickListener?.onClick(DialogInterface.BUTTON_NEGATIVE)
            dialog?.dismiss()
        }
        binding.confirmButton.setOnClickListener {
            onClickListener?.onClick(DialogInterface.BUTTON_POSITIVE)
            dialog?.dismiss()
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding keeps the destroyed views from being held while the fragment lives
        // on.
        _binding = null
    }
}
