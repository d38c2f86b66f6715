package com.brimenex.inventorymanagement.template.ui.photo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.brimenex.inventorymanagement.template.model.Option
import com.brimenex.inventorymanagement.template.model.Value

@Preview
@Composable
private fun TemplatePhotosGridPreview() {
    // This value is replaced in every copy below; only the ids carry over.
    val image = Value.StringValue("123.jpg")
    val option =
        Option(
            schemeId = "c4cef35c-2887-4353-bdc1-f9707b575f7e",
            value = image,
            sectionId = "e56fab28-8373-4b00-83f9-3ff365665d35"
        )
    val modifier = Modifier.fillMaxWidth()
    // Six copies of the option that differ only in file name ("1.jpg" to "6.jpg"), so the grid
    // renders several cells with shared scheme and section ids.
    val images = (1..6).map { option.copy(value = Value.StringValue("$it.jpg")) }
    TemplatePhotosGrid(modifier = modifier, items = images)
}
