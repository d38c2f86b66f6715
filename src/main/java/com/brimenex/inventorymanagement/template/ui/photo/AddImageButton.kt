/*
 * Draws a tappable row holding a camera icon and an add-image label, both in the theme's primary
 * color, and passes each tap to the caller's callback.
 */
package com.brimenex.inventorymanagement.template.ui.photo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.theme.HubTheme

@Composable
internal fun AddImageButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable is added to the caller's modifier, so the whole row is the tap target, and
    // Role.Button lets accessibility services announce it as a button.
    Row(
        modifier =
            modifier.clickable(
                role = Role.Button,
                onClick = { onClick() }
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // contentDescription is null because the Text beside it already names the action.
        Icon(
            painter = painterResource(id = R.drawable.camera),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = HubTheme.colors.primary
        )
        // The Material button icon spacing keeps the icon-to-label gap the same as on standard
        // icon buttons.
        Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
        Text(
            text = stringResource(R.string.template_add_image_action),
            color = HubTheme.colors.primary,
            style = HubTheme.typography.button
        )
    }
}
