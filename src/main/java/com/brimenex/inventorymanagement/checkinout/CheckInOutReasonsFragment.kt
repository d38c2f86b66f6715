package com.brimenex.inventorymanagement.checkinout

import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.checkinout.models.CheckInOutReason
import com.brimenex.inventorymanagement.checkinout.models.CheckInOutReasonId
import com.brimenex.inventorymanagement.checkinout.models.CheckInOutReasons
import com.brimenex.inventorymanagement.databinding.CheckInOutOptionsFragmentBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.radiobutton.MaterialRadioButton

class CheckInOutReasonsFragment : Fragment() {

    private var _binding: CheckInOutOptionsFragmentBinding? = null
    private val binding get() = _binding!!

    private var isViewCreated = false // Is the view instantiated.
    private lateinit var reasons: CheckInOutReasons // Bound reasons to instantiate views and click listeners
    private var viewsBound = false // Have the primary views been created after the view was instantiated.
    // List of selectable buttons to toggle selection state.
    private val primaryOptions = arrayListOf<MaterialButton>()

    // Observable that posts whether sub reasons were added for the current selection; starts as false.
    val subReasonsAdded: MutableLiveData<Boolean> = MutableLiveData(false)
    // Observable that posts the primary reason selection.
    val selection: MutableLiveData<CheckInOutReason?> = MutableLiveData()
    // Observable that posts the secondary reason selection.
    val subSelection: MutableLiveData<CheckInOutReason?> = MutableLiveData()

    // ################################
    // # ANDROID LIFECYCLE OVERRIDES. #
    // ################################

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CheckInOutOptionsFragmentBinding.inflate(inflater, container, false)
        isViewCreated = true
        // The views are built by whichever comes second, this or bindReasons. This branch covers
        // reasons that were bound before the view was inflated, and viewsBound keeps it from
        // building the buttons a second time.
        if (::reasons.isInitialized && !viewsBound)
            setupViews()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view hierarchy is dropped here, so binding must not be read again until onCreateView
        // runs, and the buttons are built again for the next view.
        _binding = null
        isViewCreated = false
        viewsBound = false
    }

    // ################################
    // # INSTANCE METHODS FOR BINDING #
    // ################################


    fun bindReasons(reasons: CheckInOutReasons) {
        // The reasons are stored first so that onCreateView can build the views later if the view
        // does not exist yet.
        this.reasons = reasons
        setupViews()
    }

    // ##############################
    // # PRIVATE METHODS FOR SETUP. #
    // ##############################

    private fun onClickCallback(position: Int, button: MaterialButton) {
        // Capture the selection, fire post, and update the buttons' toggle states.
        val selection = reasons.options[position]
        this.selection.postValue(selection)
        // The selection is posted on every click, even a repeat. The sub-reason views are rebuilt
        // only when the clicked button was not already selected.
        if (button.isSelected.not()) {
            button.isSelected = true
            setupViewsForSubReasons(selection)
        }
        // Only the clicked button stays selected, so the buttons act as a single-choice group.
        primaryOptions.forEach {
            it.isSelected = it == button
        }
    }

    /**
     * A known reasonId wins. Otherwise the numeric id picks the icon, and any other id gets the
     * service icon.
     */
    private fun iconForOption(option: CheckInOutReason) = when (option.reasonId) {
        CheckInOutReasonId.SERVICE -> ResourcesCompat.getDrawable(resources, R.drawable.ic_service_shop, requireActivity().theme)
        CheckInOutReasonId.TRANSIT -> ResourcesCompat.getDrawable(resources, R.drawable.ic_transit, requireActivity().theme)
        CheckInOutReasonId.RELEASE -> ResourcesCompat.getDrawable(resources, R.drawable.ic_vehicle_release, requireActivity().theme)
        CheckInOutReasonId.STORAGE -> ResourcesCompat.getDrawable(resources, R.drawable.ic_storage, requireActivity().theme)
        else -> when (option.id) {
            2 -> ResourcesCompat.getDrawable(resources, R.drawable.ic_vehicle_release, requireActivity().theme)
            3 -> ResourcesCompat.getDrawable(resources, R.drawable.ic_transit, requireActivity().theme)
            5 -> ResourcesCompat.getDrawable(resources, R.drawable.ic_storage, requireActivity().theme)
            else ->  ResourcesCompat.getDrawable(resources, R.drawable.ic_service_shop, requireActivity().theme)
        }
    }

    /**
     * Sets up primary views for selection and instantiates click listeners.
     */
    private fun setupViews() {
        // The reasons are kept until the binding exists. Touching binding before onCreateView
        // would throw, because the getter force-unwraps it.
        if (isViewCreated) {
            val density = resources.displayMetrics.density
            // The buttons take 65% of the screen width, for example 1080 px gives 702 px.
            val width = (resources.displayMetrics.widthPixels.toDouble() * 0.65).toInt()
            // The height is 55 dp in pixels, for example density 2.75 gives 151.25, truncated to
            // 151 px.
            val height = 55 * density
            // The font is weight 500 and not italic.
            val fontMedium = Typeface.create(ResourcesCompat.getFont(requireActivity(), R.font.interstate), 500, false)
            reasons.options.forEachIndexed { idx, option ->
                val layoutParams = LinearLayoutCompat.LayoutParams(width, height.toInt()).apply {
                    // There is an 8 dp gap below each button except the last.
                    bottomMargin = if (idx == reasons.options.size - 1) 0 else (density * 8).toInt()
                }
                val button = MaterialButton(requireActivity(), null, R.attr.toggleButtonStyle).apply {
                    this.layoutParams = layoutParams
                    text = option.reason
                    textSize = 16f
                    typeface = fontMedium
                    icon = iconForOption(option)
                    iconSize = (density * 24).toInt()
                    iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
                    isSelected = false
                }
                binding.primaryReasonsContainer.addView(button)
                primaryOptions.add(button)
                // idx is captured per button, so each listener reads its own entry in
                // reasons.options.
                button.setOnClickListener { onClickCallback(idx, button) }
            }
            viewsBound = true
        }
    }

    /**
     * Sets up views for sub reason selection. This method will remove any current radio groups from
     * the container and add a new one if there are sub reasons available to the reason selected.
     *
     * @param option Current primary reason selection.
     */
    private fun setupViewsForSubReasons(option: CheckInOutReason) {
        // Remove reason groups from container.
        binding.secondaryReasonsContainer.children.forEach {
            if (it is RadioGroup)
                binding.secondaryReasonsContainer.removeView(it)
        }

        if (!option.subReasons.isNullOrEmpty()) {
            // Instantiate sub reason radio group and views at 65% of the screen width.
            binding.subReasonTextView.text = Html.fromHtml(getString(R.string.check_in_out_static_reason_text, option.reason.lowercase()), 0)
            val width = (resources.displayMetrics.widthPixels.toDouble() * 0.65).toInt()
            val layoutParams = LinearLayoutCompat.LayoutParams(width, LinearLayoutCompat.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = 0
            }
            val radioGroup = RadioGroup(requireActivity()).apply {
                this.layoutParams = layoutParams
            }
            // The wrapper applies the radio button style to every sub-reason button.
            val themeWrapper = ContextThemeWrapper(requireActivity(), R.style.Theme_InventoryManagement_RadioButton)
            option.subReasons.forEach {
                val radio = MaterialRadioButton(themeWrapper).apply {
                    text = it.reason
                }
                radioGroup.addView(radio)
            }
            binding.secondaryReasonsContainer.addView(radioGroup)
            binding.secondaryReasonsContainer.visibility = View.VISIBLE
            // Radio group change listener to set text color.
            radioGroup.setOnCheckedChangeListener { group, checkedId ->
                group.children.forEach {
                    if (it is MaterialRadioButton) {
                        // The checked radio turns orange and the others turn grey.
                        it.setTextColor(if (it.isSelected || it.isChecked) {
                            ResourcesCompat.getColor(resources, R.color.orange_90, requireActivity().theme)
                        } else {
                            ResourcesCompat.getColor(resources, R.color.grey_100, requireActivity().theme)
                        })
                    }
                }
                val checked = group.findViewById<View>(checkedId)
                // The child index equals the position in subReasons, because the radios were added
                // in the same order and the group holds nothing else.
                val idx = group.indexOfChild(checked)
                subSelection.postValue(option.subReasons[idx])
            }
            // Signal that sub reasons were added.
            subReasonsAdded.postValue(true)
        } else {
            binding.secondaryReasonsContainer.visibility = View.GONE
            // Posting false tells observers that the current selection has no sub reasons.
            subReasonsAdded.postValue(false)
        }
    }
}
