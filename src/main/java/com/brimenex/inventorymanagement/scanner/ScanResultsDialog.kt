/*
 * Shows a bottom sheet whose body is the layout named by a ScanResultType stored in its arguments.
 * Callers create it with getInstance, then set texts for view ids, an optional action button and
 * an optional auto-dismiss delay, and finally call show. These settings are held only in fields,
 * so they must be set before onCreateView runs, which inflates the layout, applies the texts and
 * wires the button. After the add transaction commits, show runs its callback, makes the root
 * visible and starts the dismiss timer.
 */
package com.brimenex.inventorymanagement.scanner

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.databinding.ScanResultsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanResultsDialog: BottomSheetDialogFragment() {
	// View id -> text (String, CharSequence or string resource id) applied to the inflated content
	private val viewMapper = HashMap<Int, Any?>()

	private var buttonAction: ButtonAction? = null
	private var dismissHandler: (() -> Unit)? = null
	private var dismissAfterDuration: Duration? = null

	private var _binding: ScanResultsBinding? = null
	/**
	 * Throws if read outside the span between onCreateView and onDestroyView.
	 */
	private val binding get() = _binding!!

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		_binding = ScanResultsBinding.inflate(inflater, container, false)

		// API 33 and later use the typed getParcelable; older versions read an untyped Parcelable
		// and cast it, and the trailing !! throws when the instance was not built through
		// getInstance.
		val resultType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			arguments?.getParcelable(TYPE_ARG, ScanResultType::class.java)
		} else {
			@Suppress("DEPRECATION") val typeArg = arguments?.getParcelable<Parcelable>(TYPE_ARG)
			typeArg as? ScanResultType
		}!!

		// Inflated with attachToRoot false and then added to resultsContents by hand; mapViews has
		// to run after this so the target views exist.
		inflater.inflate(resultType.layoutRes, binding.root, false).also { contentView ->
			binding.resultsContents.addView(contentView)
			mapViews(contentView)
		}

		setupAction()

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		_binding = null
	}

	fun show(activity: Activity, inContainer: Int, onShown: ((sender: ScanResultsDialog) -> Unit)? = null) {
		// If the activity is not a FragmentActivity no manager is found and show silently does
		// nothing.
		val supportFragmentManager = (activity as? AppCompatActivity)?.supportFragmentManager
			?: (activity as? FragmentActivity)?.supportFragmentManager

		supportFragmentManager?.beginTransaction()?.add(inContainer, this)
			?.runOnCommit {
				// Runs once the add has been executed, so the view and binding exist here.
				onShown?.invoke(this)
				binding.root.setVisibility(View.VISIBLE)
				handleDismissAfter()
			}?.commit()
	}

	/**
	 * A later call for the same view id replaces the earlier text.
	 */
	fun setTextForView(text: String, @IdRes viewId: Int) {
		viewMapper[viewId] = text
	}

	fun setTextForView(@StringRes textRes: Int, @IdRes viewId: Int) {
		viewMapper[viewId] = textRes
	}

	/**
	 * Only one action is kept; a second call replaces the first. Returns this for chaining.
	 */
	fun addAction(title: String, action: (dialog: ScanResultsDialog, actionButton: MaterialButton) -> Unit): ScanResultsDialog {
		buttonAction = ButtonAction(title, action)
		return this
	}

	fun addAction(title: CharSequence, action: (dialog: ScanResultsDialog, actionButton: MaterialButton) -> Unit): ScanResultsDialog {
		buttonAction = ButtonAction(title, action)
		return this
	}

	fun dismissAfter(time: Duration, dismissed: (() -> Unit)? = null) {
		this.dismissAfterDuration = time
		this.dismissHandler = dismissed
	}

	private fun handleDismissAfter() {
		dismissAfterDuration?.let { duration ->
			viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
				delay(duration)
				// Allowing state loss keeps the dismiss from throwing if it fires after the
				// activity has saved its state.
				dismissAllowingStateLoss()
				dismissHandler?.invoke()
			}
		}
	}

	private fun mapViews(containerView: View) {
		// Ids not found in the content layout are skipped. Int values are resolved as string
		// resources, and any other type yields empty text.
		viewMapper.forEach { (viewId, text) ->
			containerView.findViewById<TextView>(viewId)?.let { textView ->
				textView.text = when (text) {
					is Int -> getText(text)
					is String -> text
					is CharSequence -> text
					else -> ""
				}
			}
		}
	}

	private fun setupAction() {
		// Without an action the button keeps whatever visibility the layout gives it.
		buttonAction?.let { buttonAction ->
			binding.root.findViewById<MaterialButton>(R.id.actionButton).also { button ->
				button.text = buttonAction.title
				button.isVisible = true
				button.setOnClickListener {
					buttonAction.action.invoke(this@ScanResultsDialog, button)
				}
			}
		}
	}

	/**
	 * The title is a CharSequence so that both addAction overloads can store into it.
	 */
	data class ButtonAction(val title: CharSequence, val action: (dialog: ScanResultsDialog, actionButton: MaterialButton) -> Unit)

	companion object {
		private const val TYPE_ARG = "TYPE_ARG"

		/**
		 * The only shown way to set TYPE_ARG, which onCreateView requires.
		 */
		fun getInstance(scanResultType: ScanResultType): ScanResultsDialog {
			return ScanResultsDialog().apply {
				arguments = Bundle().apply {
					putParcelable(TYPE_ARG, scanResultType)
				}
			}
		}
	}
}
