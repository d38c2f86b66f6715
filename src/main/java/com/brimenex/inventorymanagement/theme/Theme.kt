/*
 * Declares the composition locals that carry theme colors and typography, and the HubTheme
 * composable that fills them. HubTheme resolves color resources, builds one font family from the
 * bundled interstate fonts and derives text styles from those colors. It then provides both
 * objects to its content, where HubTheme.colors and HubTheme.typography read them. Outside
 * HubTheme the locals yield placeholders: unspecified colors and default text styles.
 */
package com.brimenex.inventorymanagement.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.CompositionLocalProvider
import com.brimenex.inventorymanagement.R

/**
 * Fallback when no HubTheme encloses the reader: every slot is TextStyle.Default. As a static
 * local, providing a new value recomposes the whole provided subtree, not just the composables
 * that read it.
 */
val LocalHubTypography = staticCompositionLocalOf {
    HubTypography(
        bodyMedium = TextStyle.Default,
        subtitleMedium = TextStyle.Default,
        button = TextStyle.Default,
        bodyLarge = TextStyle.Default,
        subtitleSmall = TextStyle.Default,
        bodyLargeHint = TextStyle.Default,
        labelMedium = TextStyle.Default
    )
}

/**
 * Fallback with every color set to Color.Unspecified, so a read outside HubTheme returns an unset
 * color rather than throwing.
 */
val LocalHubColors = staticCompositionLocalOf {
    HubColors(
        primary = Color.Unspecified,
        primaryVariant = Color.Unspecified,
        secondary = Color.Unspecified,
        background = Color.Unspecified,
        onPrimary = Color.Unspecified,
        onSecondary = Color.Unspecified,
        surface = Color.Unspecified,
        text = Color.Unspecified,
        hint = Color.Unspecified,
        border = Color.Unspecified
    )
}

@Composable
fun HubTheme(content: @Composable () -> Unit) {

    // colorResource resolves each id against the current configuration's resources, so any
    // qualified resource variants apply here.
    val hubColors = HubColors(
        primary = colorResource(R.color.orange_100),
        primaryVariant = colorResource(R.color.orange_80),
        secondary = colorResource(R.color.orange_40),
        background = colorResource(R.color.grey_10),
        onPrimary = colorResource(R.color.white),
        onSecondary = colorResource(R.color.white),
        surface = colorResource(R.color.white),
        text = colorResource(R.color.slate_100),
        hint = colorResource(R.color.grey_70),
        border = colorResource(R.color.slate_70),
    )

    // Weights are shifted one step from the file names. For example, interstate_light is
    // registered as FontWeight.Normal (400) and interstate_regular as Medium (500), so a style
    // asking for Normal renders with the light file. Each weight from Thin to ExtraBold has a
    // normal and an italic entry.
    val interstate = FontFamily(
        Font(R.font.interstate_hairline, FontWeight.Thin, FontStyle.Normal),
        Font(R.font.interstate_hairline_italic, FontWeight.Thin, FontStyle.Italic),
        Font(R.font.interstate_thin, FontWeight.ExtraLight, FontStyle.Normal),
        Font(R.font.interstate_thin_italic, FontWeight.ExtraLight, FontStyle.Italic),
        Font(R.font.interstate_extra_light, FontWeight.Light, FontStyle.Normal),
        Font(R.font.interstate_extra_light_italic, FontWeight.Light, FontStyle.Italic),
        Font(R.font.interstate_light, FontWeight.Normal, FontStyle.Normal),
        Font(R.font.interstate_light_italic, FontWeight.Normal, FontStyle.Italic),
        Font(R.font.interstate_regular, FontWeight.Medium, FontStyle.Normal),
        Font(R.font.interstate_italic, FontWeight.Medium, FontStyle.Italic),
        Font(R.font.interstate_bold, FontWeight.SemiBold, FontStyle.Normal),
        Font(R.font.interstate_bold_italic, FontWeight.SemiBold, FontStyle.Italic),
        Font(R.font.interstate_black, FontWeight.Bold, FontStyle.Normal),
        Font(R.font.interstate_black_italic, FontWeight.Bold, FontStyle.Italic),
        Font(R.font.interstate_ultra_black, FontWeight.ExtraBold, FontStyle.Normal),
        Font(R.font.interstate_ultra_black_italic, FontWeight.ExtraBold, FontStyle.Italic)
    )

    // 18sp at FontWeight.Normal, which the family above resolves to the interstate_light file.
    val textField = TextStyle(
        color = hubColors.text,
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = interstate
    )

    // Copies every text field attribute and replaces only the color, so a hint matches entered
    // text in size, weight and font.
    val hint = textField.copy(color = hubColors.hint)

    // No weight is set, so text renders at the default Normal weight and therefore also uses the
    // light file.
    val body = TextStyle(
        color = hubColors.text,
        fontSize = 16.sp,
        fontFamily = interstate
    )

    val title = TextStyle(
        color = hubColors.text,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = interstate
    )

    val button = TextStyle(
        color = hubColors.text,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = interstate
    )

    // Identical in value to button. This one fills the subtitleSmall slot below, while button
    // fills button.
    val primaryButtonLabel = TextStyle(
        color = hubColors.text,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = interstate
    )

    val label = TextStyle(
        color = hubColors.text,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = interstate
    )

    // Maps local styles onto slots: body to bodyMedium, title to subtitleMedium, textField to
    // bodyLarge, primaryButtonLabel to subtitleSmall, hint to bodyLargeHint and label to
    // labelMedium.
    val hubTypography = HubTypography(
        bodyMedium = body,
        subtitleMedium = title,
        button = button,
        bodyLarge = textField,
        subtitleSmall = primaryButtonLabel,
        bodyLargeHint = hint,
        labelMedium = label
    )

    // Both values apply only inside the content lambda. Composables outside this call still see
    // the defaults declared above.
    CompositionLocalProvider(
        LocalHubTypography provides hubTypography,
        LocalHubColors provides hubColors,
        content = content
    )
}
