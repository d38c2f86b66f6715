package com.brimenex.inventorymanagement.components.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.theme.HubTheme
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.collectLatest

/**
 * A date picker wheel composable that allows users to select a date using scrollable wheels for day,
 * month, and year. If days are not supported, only month and year wheels will be shown.
 *
 * @param state The state of the date picker.
 * @param style The text style used to measure the wheel items.
 * @param onChange Callback invoked with the selected date when the confirm button is pressed.
 * @param supportsDays Whether to show the date picker with days or just months and years.
 * @param onDismissRequest Callback invoked when the dialog is requested to be dismissed.
 * @see [DatePickerState]
 * @see [rememberDatePickerWheelState]
 * @see [Pager]
 * @see [PrimaryButton]
 * @see [SecondaryButton]
 * @see [HubTheme]
 */
@Composable
fun DatePickerWheel(
    state: DatePickerState = rememberDatePickerWheelState(),
    style: TextStyle = HubTheme.typography.bodyLarge,
    onChange: (LocalDate) -> Unit,
    supportsDays: Boolean = true,
    onDismissRequest: () -> Unit,
) {
    val dateState =
        rememberPagerState(initialPage = state.initialDateIndex, pageCount = { state.dates.size })
    // Pages map one-to-one to entries in state's lists, so the initial indexes must fall within
    // those lists.
    val monthState =
        rememberPagerState(initialPage = state.initialMonthIndex, pageCount = { state.months.size })
    val yearState =
        rememberPagerState(initialPage = state.initialYearIndex, pageCount = { state.years.size })

    // Keep the month and date wheels in sync when the year changes
    LaunchedEffect(Unit) {
        // Each wheel's collector scrolls the other wheels, whose collectors then scroll back. This
        // settles because the target page is derived from the same selected date, so a repeated
        // scrollToPage lands on the page already shown and emits nothing new.
        snapshotFlow {
            yearState.currentPage
        }.collectLatest {
            val yearValue = state.years[it]
            val newDate = if (supportsDays)
                // withYear moves Feb 29 to Feb 28 in a non-leap year, so the lookup below can
                // still match.
                state.dates[dateState.currentPage].withYear(yearValue) else
                YearMonth.of(yearValue, state.months[monthState.currentPage].first).atEndOfMonth()
            val newMonthIndex =
                state.months.indexOf(newDate.month to newDate.year)
            if (newMonthIndex == -1) {
                // When the target month is outside the range, it is assumed to lie past the nearer
                // end. Year index 0 is the earliest year, so it clamps to the first month, and any
                // other year clamps to the last.
                if (it == 0) {
                    monthState.scrollToPage(0)
                } else {
                    monthState.scrollToPage(state.months.lastIndex)
                }
            } else {
                monthState.scrollToPage(newMonthIndex)
            }
            // The date wheel does not exist in month-only mode, so its pager is left alone.
            if (!supportsDays) return@collectLatest
            val newDateIndex = state.dates.indexOf(newDate)
            if (newDateIndex == -1) {
                // Same clamping rule as for months: year index 0 means the date fell before the
                // minimum, otherwise after the maximum.
                if (it == 0) {
                    dateState.scrollToPage(0)
                    return@collectLatest
                }
                dateState.scrollToPage(state.dates.lastIndex)
                return@collectLatest
            }
            dateState.scrollToPage(newDateIndex)
        }
    }

    // Keep the date and year wheels in sync when the month changes
    LaunchedEffect(Unit) {
        snapshotFlow {
            monthState.currentPage
        }.collectLatest { monthIndex ->
            val (monthValue, monthYear) = state.months[monthIndex]
            // Every month entry's year is assumed to appear in years; a missing one would pass -1
            // to scrollToPage.
            val newYearIndex = state.years.indexOf(monthYear)
            if (supportsDays) {
                val currentDate = state.dates[dateState.currentPage]
                // withMonth clamps the day to the new month's length, e.g. Mar 31 becomes Apr 30.
                // withYear then handles Feb 29 the same way.
                val newDate = currentDate.withMonth(monthValue.value).withYear(monthYear)
                val newDateIndex = state.dates.indexOf(newDate)
                if (newDateIndex == -1) {
                    // A miss on the first month means the date fell before minDate; any other miss
                    // is treated as past maxDate.
                    if (monthIndex == 0) {
                        dateState.scrollToPage(0)
                    } else {
                        dateState.scrollToPage(state.dates.lastIndex)
                    }
                } else {
                    dateState.scrollToPage(newDateIndex)
                }
            }
            // The year is scrolled after the date so that the year collector starts from the
            // already adjusted day.
            yearState.scrollToPage(newYearIndex)
        }
    }

    if (supportsDays) {
        // Scroll to the correct month and year if the date changes
        LaunchedEffect(Unit) {
            snapshotFlow {
                dateState.currentPage
            }.collectLatest { dateIndex ->
                val date = state.dates[dateIndex]
                // Both lookups rely on every entry in dates having its month and year present in
                // months and years.
                val newYearIndex = state.years.indexOf(date.year)
                val newMonthIndex = state.months.indexOf(date.month to date.year)
                yearState.scrollToPage(newYearIndex)
                monthState.scrollToPage(newMonthIndex)
            }
        }
    }

    Dialog(onDismissRequest = onDismissRequest) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(320.dp)
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = HubTheme.colors.surface
            )
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceAround,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Pager(
                    modifier = Modifier.fillMaxWidth(),
                    style = style,
                    supportsDays = supportsDays,
                    state = state,
                    dateState = dateState,
                    monthState = monthState,
                    yearState = yearState,
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    SecondaryButton(
                        text = stringResource(R.string.button_cancel),
                        onClick = { onDismissRequest() }
                    )
                    Spacer(Modifier.width(16.dp))
                    PrimaryButton(
                        text = stringResource(R.string.button_confirm),
                        onClick = {
                            if (supportsDays) {
                                // The confirmed value is whatever page is settled when the button
                                // is tapped, not a value kept in separate state.
                                onChange(state.dates[dateState.currentPage])
                            } else {
                                // In month-only mode the result is always the last day of the
                                // chosen month.
                                val (month, year) = state.months[monthState.currentPage]
                                onChange(
                                    YearMonth.of(year, month).atEndOfMonth()
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * A composable function that creates a date picker wheel with separate pagers for day (optional),
 * month, and year selection.
 *
 * @param modifier Modifier to be applied to the pager container.
 * @param style The text style used to measure the page size.
 * @param supportsDays Whether to display the day pager or not.
 * @param state The state holding the list of dates, months, and years.
 * @param dateState Pager state for the date wheel.
 * @param monthState Pager state for the month wheel.
 * @param yearState Pager state for the year wheel.
 * @see [DatePickerState]
 * @see [rememberDatePickerWheelState]
 * @see [Page]
 * @see [indicator]
 * @see [fadeTopAndBottom]
 * @see [VerticalPager]
 */
@Composable
internal fun Pager(
    modifier: Modifier = Modifier,
    style: TextStyle,
    supportsDays: Boolean,
    state: DatePickerState,
    dateState: PagerState,
    monthState: PagerState,
    yearState: PagerState,
) {
    val measurer = rememberTextMeasurer()
    // Five digits are measured so a cell is wide enough for a four-digit year with room to spare.
    // Every wheel uses this same cell size.
    val measuredSize = measurer.measure("99999", style = style).size
    val density = LocalDensity.current
    // 32.dp is added on each axis as breathing room around the text. For example, 50x24 px text at
    // 2x density gives a 57x44 dp cell.
    val pagerSize = DpSize(
        width = density.run { measuredSize.width.toDp() } + 32.dp,
        height = density.run { measuredSize.height.toDp() } + 32.dp
    )
    Row(
        modifier = modifier
            .size(pagerSize * COLUMNS_COUNT)
            .fadeTopAndBottom(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        if (supportsDays) {
            // Day Pager
            VerticalPager(
                modifier =
                    Modifier.indicator(color = HubTheme.colors.primary, pageHeight = pagerSize.height),
                state = dateState,
                contentPadding = PaddingValues(vertical = pagerSize.height)
            )
            {
                Page(
                    text = state.dates[it].dayOfMonth.toString(),
                    pageSize = pagerSize
                )
            }
        }
        // Month Pager
        VerticalPager(
            modifier =
                Modifier.indicator(color = HubTheme.colors.primary, pageHeight = pagerSize.height),
            state = monthState,
            contentPadding = PaddingValues(vertical = pagerSize.height)
        )
        {
            Page(
                text = state.months[it].first.value.toString(),
                pageSize = pagerSize
            )
        }
        // Year Pager
        VerticalPager(
            modifier =
            Modifier.indicator(color = HubTheme.colors.primary, pageHeight = pagerSize.height),
            state = yearState,
            contentPadding = PaddingValues(vertical = pagerSize.height)
        ) {
            Page(
                text = state.years[it].toString(),
                pageSize = pagerSize
            )
        }
    }
}

/**
 * A composable that represents a page in the date picker wheel.
 *
 * @param modifier Modifier to be applied to the text element.
 * @param text The text to be displayed in the page.
 * @param pageSize The size of the page, which determines its dimensions.
 * @see [Text]
 * @see [wrapContentSize]
 * @see [size]
 * @see [Alignment.Center]
 */
@Composable
private fun Page(
    modifier: Modifier = Modifier,
    text: String,
    pageSize: DpSize
) {
    Text(
        text = text,
        modifier = modifier
            .size(pageSize)
            .wrapContentSize(Alignment.Center)
    )
}

/**
 * Creates a [DatePickerState] for use in a date picker wheel component.
 *
 * It can be used to manage states like the currently selected date,
 * the minimum date, and the maximum date for the date picker.
 *
 * @param date The default date to display. defaults to the current date.
 * @param minDate The minimum selectable date. If null, it defaults to 100 years before the current date.
 * @param maxDate The maximum selectable date. If null, it defaults to 100 years after the current date.
 * @return A [DatePickerState] instance with the provided parameters.
 */
@Composable
fun rememberDatePickerWheelState(
    date: LocalDate = LocalDate.now(),
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
) : DatePickerState {
    // The defaults are computed from today, not from date. A date outside [min, max] would give
    // initial indexes that point at no page.
    val min = minDate ?: LocalDate.now().minusYears(DEFAULT_MIN_YEARS)
    val max = maxDate ?: LocalDate.now().plusYears(DEFAULT_MAX_YEARS)
    return DatePickerState(date, min, max)
}

/**
 * Creates an indicator modifier that draws two horizontal lines around a page in the date picker, indicating the selected date.
 *
 * @param pageHeight The height of a single page.
 * @param color The color of the indicator lines.
 * @param strokeWidth The width of the stroke used to draw the indicator lines.
 * @return A [Modifier] that draws the indicator lines.
 */
private fun Modifier.indicator(
    color: Color,
    strokeWidth: Dp = 2.dp,
    pageHeight: Dp
) = drawBehind {
    val strokeWidthPx = strokeWidth.toPx()
    val offsetPx = 16.dp.toPx()
    // The lines sit at y = h and y = 2h, the edges of the middle page. The lower line is lifted by
    // one stroke width so it stays inside the cell.
    val height = pageHeight.toPx()
    drawLine(
        color = color,
        start = Offset(x = offsetPx, y = height),
        end = Offset(x = size.width - offsetPx, y = height),
        strokeWidth = strokeWidthPx,
        cap = StrokeCap.Round
    )
    drawLine(
        color = color,
        start = Offset(x = offsetPx, y = height * 2 - strokeWidthPx),
        end = Offset(x = size.width - offsetPx, y = height * 2 - strokeWidthPx),
        strokeWidth = strokeWidthPx,
        cap = StrokeCap.Round
    )
}

/**
 * Applies a fading effect to the top and bottom edges of the date picker wheel.
 * This creates a visual effect where items at the top and bottom of the wheel
 * gradually become more transparent to focus attention on the center of the wheel.
 * Also see [START_ALPHA] for the alpha value of the layer.
 * @return a [Modifier] that applies the fading effect.
 * @see [START_ALPHA]
 * @see [graphicsLayer]
 * @see [drawWithContent]
 * @see [drawRect]
 */
private fun Modifier.fadeTopAndBottom() = this
    .graphicsLayer {
        // An alpha below 1 forces an offscreen layer, so the DstIn gradients mask only this
        // wheel's pixels instead of the content behind it.
        alpha = START_ALPHA
    }
    .drawWithContent {
        drawContent()
        // DstIn keeps content where the gradient is opaque. The top third fades from transparent
        // to full, and the rest is untouched.
        drawRect(
            brush = Brush.verticalGradient(
                colors = listOf(
                    Color.Transparent,
                    Color.Black,
                    Color.Black
                )
            ),
            size = Size(size.width, size.height / 3),
            blendMode = BlendMode.DstIn
        )
        val center = this.center

        // Rotating the same rect by 180° about the centre places it over the bottom third, with
        // the gradient flipped so the bottom edge fades.
        withTransform({
            rotate(DEGREES_180, pivot = center)
        }) {
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black,
                        Color.Black
                    )
                ),
                size = Size(size.width, size.height / 3),
                blendMode = BlendMode.DstIn
            )
        }
    }

private const val COLUMNS_COUNT = 3
private const val DEFAULT_MAX_YEARS = 100L
private const val DEFAULT_MIN_YEARS = 100L
private const val DEGREES_180 = 180f
private const val START_ALPHA = 0.99f

@PreviewLightDark
@Composable
private fun DatePickerWheelPreview() {
    HubTheme {
        Column(
            modifier = Modifier
                .background(HubTheme.colors.surface)
                .fillMaxWidth()
        ) {
            DatePickerWheel(
                state = rememberDatePickerWheelState(
                    date = LocalDate.now(),
                    minDate = LocalDate.now().minusYears(10),
                    maxDate = LocalDate.now().plusYears(10)
                ),
                onChange = { },
                onDismissRequest = { }
            )
        }
    }
}
