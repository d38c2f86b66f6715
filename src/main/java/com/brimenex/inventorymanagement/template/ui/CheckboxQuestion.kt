/*
 * Renders a checkbox question as a label above a list of options, where an option counts as
 * checked when it is a key in the current answer's selectedOptions map. Checkboxes draws each
 * option through MainOption and, once it is selected, reveals its nested answer set through
 * NestedOptions. NestedOptions either recurses back into Checkboxes for a "checkbox" set or shows
 * a photo grid for a "multi-photo" set. The composables keep no selection state of their own:
 * every toggle, add-image, photo and trash action goes up through callbacks, so the caller must
 * pass a new currentAnswer for the screen to change.
 */
package com.brimenex.inventorymanagement.template.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.template.model.Answer
import com.brimenex.inventorymanagement.template.model.AnswerSet
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Value
import com.brimenex.inventorymanagement.template.ui.photo.AddImageButton
import com.brimenex.inventorymanagement.template.ui.photo.TemplatePhotosGrid
import com.brimenex.inventorymanagement.theme.HubTheme
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

/**
 * Builds a three-level tree: Seats holds a nested checkbox set with Stains, Stains holds a
 * multi-photo set, and Glovebox holds its own multi-photo set.
 */
@Preview
@Composable
private fun CheckboxQuestionPreview() {
    HubTheme {
        val glovebox = Option(
            id = "6a2be997-b6b0-4bc2-9416-f9b04f926985",
            message = "Glovebox",
            questionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("Glovebox"),
            nestedAnswerSet = AnswerSet(
                id = "e7261803-9b7c-426b-aa7a-dab7085f71be",
                type = "multi-photo",
                layout = "grid",
                options = listOf(
                    Option(
                        id = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
                        questionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
                        value = Value.StringValue("456.jpg")
                    )
                )
            )
        )
        val photo = Option(
            id = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
            questionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("123.jpg")
        )
        val stains = Option(
            id = "740d7920-3d28-4867-8c41-b71ae29f7c55",
            message = "Stains",
            questionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("Seats - Stains"),
            nestedAnswerSet = AnswerSet(
                id = "e7261803-9b7c-426b-aa7a-dab7085f71be",
                type = "multi-photo",
                layout = "grid",
                options = listOf(photo)
            )
        )
        val seats = Option(
            id = "b82ca558-6910-4b14-8cfa-25f0f541bffc",
            message = "Seats",
            questionId = "e56fab28-8373-4b00-83f9-3ff365665d35",
            value = Value.StringValue("Seats"),
            nestedAnswerSet = AnswerSet(
                id = "cb572623-1de7-4173-a0ea-ba7639b128b2",
                type = "checkbox",
                layout = "list",
                options = listOf(stains)
            )
        )
        // The answer mirrors the option tree, with each selected option mapped to the Answer for
        // its own nested set. Seats and Glovebox are selected, so both expand, and Stains inside
        // Seats is selected with six photo keys. Both multi-photo options are selected, so each
        // also shows an add-image button.
        CheckboxQuestion(
            options = listOf(seats, glovebox),
            label = "Select damage:",
            currentAnswer = Answer(
                mapOf(
                    seats to Answer(
                        mapOf(
                            // Six unanswered photo slots named 1.jpg .. 6.jpg
                            stains to Answer(
                                (1..6).associate {
                                    // copy keeps the photo's id and questionId and only
                                    // changes value, so the six keys differ by value alone, from
                                    // 1.jpg through 6.jpg. The associate call would keep only the
                                    // last of any keys that compare equal.
                                    photo.copy(value = Value.StringValue("$it.jpg")) to Answer.unanswered()
                                }
                            )
                        )
                    ),
                    glovebox to Answer.unanswered()
                )
            )
        )
    }
}

/**
 * Every nesting level shares the same callbacks, so a handler can receive an option from any depth
 * and has to tell options apart by the Option itself. The callbacks default to doing nothing, so a
 * caller can leave out any it does not handle.
 */
@Composable
fun CheckboxQuestion(
    modifier: Modifier = Modifier,
    options: List<Option>,
    label: String,
    currentAnswer: Answer,
    onOptionSelected: (Option) -> Unit = {},
    onOptionDeselected: (Option) -> Unit = {},
    onAddImageClicked: (Option) -> Unit = {},
    onPhotoClicked: (Option, List<Option>) -> Unit = { _, _ -> },
    onTrashIconClicked: (Option) -> Unit = {},
) {

    Column(modifier.fillMaxWidth()) {

        Text(
            text = label,
            style = HubTheme.typography.subtitleSmall
        )

        // Only this top level gets the 16dp inset; deeper levels add their own start padding in
        // NestedOptions.
        Checkboxes(
            modifier = Modifier
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                    .fillMaxWidth(),
            options = options,
            answer = currentAnswer,
            onOptionSelected = onOptionSelected,
            onOptionDeselected = onOptionDeselected,
            onAddImageClicked = onAddImageClicked,
            onPhotoClicked = onPhotoClicked,
            onTrashIconClicked = onTrashIconClicked,
        )
    }

}

@Composable
private fun Checkboxes(
        modifier: Modifier = Modifier,
        options: List<Option>,
        answer: Answer,
        onOptionSelected: (Option) -> Unit,
        onOptionDeselected: (Option) -> Unit,
        onAddImageClicked: (Option) -> Unit,
        onPhotoClicked: (Option, List<Option>) -> Unit,
        onTrashIconClicked: (Option) -> Unit,
) {
    // Called both for the top-level options and, through NestedOptions, for each nested checkbox
    // set, with answer being the Answer for that level.
    Column(modifier) {
        options.forEach { option ->

            Column(Modifier.fillMaxWidth()) {

                // `in` on a map tests its keys, so selection depends on how Option compares for
                // equality and not on the Answer stored for it.
                val selected = option in answer.selectedOptions
                val nestedQuestionSet = option.nestedAnswerSet

                MainOption(
                        option = option,
                        onOptionSelected = onOptionSelected,
                        selected = selected,
                        onOptionDeselected = onOptionDeselected,
                        onAddImageClicked = onAddImageClicked
                )

                // The block expands only for a selected option that has a nested set. When the
                // option is deselected, the content stays composed while the exit animation runs.
                AnimatedVisibility(
                        visible = selected && nestedQuestionSet != null
                ) {

                    // During that exit animation the option may already be gone from the map, so
                    // an unanswered Answer is used instead of a missing value.
                    val nestedAnswer = answer.selectedOptions[option] ?: Answer.unanswered()

                    // The visible check does not narrow the type inside this lambda, so let
                    // unwraps the nullable set here.
                    nestedQuestionSet?.let { set ->

                        NestedOptions(
                                answer = nestedAnswer,
                                set = set,
                                onOptionSelected = onOptionSelected,
                                onOptionDeselected = onOptionDeselected,
                                onAddImageClicked = onAddImageClicked,
                                onPhotoClicked = onPhotoClicked,
                                onTrashIconClicked = onTrashIconClicked
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MainOption(
        option: Option,
        selected: Boolean,
        onOptionSelected: (Option) -> Unit,
        onOptionDeselected: (Option) -> Unit,
        onAddImageClicked: (Option) -> Unit
) {
    Row(
            Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
    ) {
        // A null message shows as an empty label. The row still renders and can still be toggled.
        CheckboxWithIconAndText(
                modifier = Modifier.weight(1f),
                text = option.message ?: "",
                imageUrl = option.imageUrl,
                checked = selected,
                onCheckedChange = { isChecked ->
                    if (isChecked) {
                        onOptionSelected(option)
                    } else {
                        onOptionDeselected(option)
                    }
                }
        )
        val nestedAnswerSet = option.nestedAnswerSet
        // The button appears only for a selected option whose nested set is multi-photo. The
        // handler receives the first option of that nested set, not the option on this row, so
        // such a set must have at least one option or first() throws.
        if (selected && nestedAnswerSet?.type == "multi-photo") {
            AddImageButton(
                    onClick = {
                        onAddImageClicked(nestedAnswerSet.options.first())
                    }
            )
        }
    }
}

@Composable
private fun NestedOptions(
    answer: Answer,
    set: AnswerSet,
    onOptionSelected: (Option) -> Unit,
    onOptionDeselected: (Option) -> Unit,
    onAddImageClicked: (Option) -> Unit,
    onPhotoClicked: (Option, List<Option>) -> Unit,
    onTrashIconClicked: (Option) -> Unit
) {
    // Any type other than "checkbox" or "multi-photo" renders nothing below the option.
    when (set.type) {
        "checkbox" -> {
            // The extra 24dp start padding builds up at each nesting level, which indents deeper
            // checkbox sets further.
            Checkboxes(
                    modifier = Modifier.padding(start = 24.dp),
                    options = set.options,
                    answer = answer,
                    onOptionSelected = onOptionSelected,
                    onOptionDeselected = onOptionDeselected,
                    onAddImageClicked = onAddImageClicked,
                    onPhotoClicked = onPhotoClicked,
                    onTrashIconClicked = onTrashIconClicked
            )
        }
        "multi-photo" -> {
            // The grid shows the keys of the nested answer, not set.options. In the preview, the
            // Stains grid shows 1.jpg through 6.jpg, while the 456.jpg option defined in
            // Glovebox's set is not displayed.
            val selectedOptions = answer.selectedOptions.keys.toList()
            TemplatePhotosGrid(
                    modifier = Modifier.padding(start = 8.dp),
                    options = selectedOptions,
                    onPhotoClicked = onPhotoClicked,
                    onTrashIconClicked = onTrashIconClicked
            )
        }
    }
}

@Composable
private fun CheckboxWithIconAndText(
        modifier: Modifier = Modifier,
        text: String,
        imageUrl: String?,
        checked: Boolean,
        onCheckedChange: (Boolean) -> Unit,
) {
    // Remembering the source keeps the same instance across recompositions. Passing indication =
    // null below means the row shows no press effect.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
            modifier.toggleable(
                    value = checked,
                    onValueChange = onCheckedChange,
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Checkbox
            ),
            verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null callback, the Checkbox is only a visual. The tap target, toggle and checkbox
        // role all belong to the toggleable Row, so the box, icon and text act as one control.
        Checkbox(
                checked = checked,
                onCheckedChange = null, // handled on row level
                colors = CheckboxDefaults.colors(
                        checkedColor = HubTheme.colors.primary,
                        uncheckedColor = HubTheme.colors.primary,
                        checkmarkColor = HubTheme.colors.onPrimary
                )
        )
        // The icon is composed only when the option has an image URL, so rows without one put the
        // text right after the box.
        imageUrl?.let {
            CheckboxIcon(modifier = Modifier.padding(start = 8.dp), imageUrl = it)
        }
        Text(
                modifier = Modifier.padding(start = 8.dp),
                text = text,
                style = HubTheme.typography.bodyMedium,
        )
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun CheckboxIcon(
    modifier: Modifier = Modifier,
    imageUrl: String,
) {
    // sizeIn sets only maximums, so the loaded image can be smaller than 24dp in either direction
    // but never larger.
    GlideImage(
        model = imageUrl,
        contentDescription = stringResource(id = R.string.template_checkbox_icon_content_desc),
        modifier = modifier.sizeIn(maxWidth = 24.dp, maxHeight = 24.dp)
    )
}
