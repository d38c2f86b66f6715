package com.brimenex.inventorymanagement.components.ui

import java.time.LocalDate
import java.time.Month

/**
 * The wheels' pages: every date, month (with its year) and year from [min] to [max], and the
 * indexes of [date] in them. Open bounds (a constraint's LocalDate.MIN/MAX) are kept to 100 years
 * around [date], as the wheel's own defaults are.
 */
class DatePickerState(date: LocalDate, min: LocalDate, max: LocalDate) {
    /**
     * With date 2024-03-10 and min LocalDate.MIN, first is 1924-03-10.
     */
    private val first: LocalDate = maxOf(min, date.minusYears(100))
    private val last: LocalDate = minOf(max, date.plusYears(100))
    /**
     * Both ends are inclusive, so two open bounds give about 73,000 dates.
     */
    val dates: List<LocalDate> = generateSequence(first) { it.plusDays(1) }.takeWhile { !it.isAfter(last) }.toList()
    val months: List<Pair<Month, Int>> = dates.map { it.month to it.year }.distinct()
    val years: List<Int> = (first.year..last.year).toList()
    /**
     * This is -1 when date lies outside min..max.
     */
    val initialDateIndex: Int = dates.indexOf(date)
    val initialMonthIndex: Int = months.indexOf(date.month to date.year)
    val initialYearIndex: Int = years.indexOf(date.year)
}
