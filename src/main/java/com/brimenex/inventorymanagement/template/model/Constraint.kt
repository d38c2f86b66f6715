/*
 * Reads a field's limits from the `minimum` and `maximum` strings according to `type`: as day
 * offsets from today in UTC, as text lengths, or as numeric values. For any other type, each
 * getter returns null or the open `LocalDate` bounds, so callers can query every limit without
 * checking `type` first. The `format` attributes are split once, lazily, for membership checks.
 * Parcel writing and reading must keep the same order for the five strings.
 */
package com.brimenex.inventorymanagement.template.model

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.Serializable
import kotlin.math.abs

@Serializable
data class Constraint(
    val minimum: String? = null,
    val maximum: String? = null,
    val expression: String? = null,
    val type: String? = null,
    val format: String? = null,
) : Parcelable {
    // The format holds "|"-separated attributes such as FORMAT_MONETARY.
    private val formatAttributes: List<String> by lazy {
        // A null format yields an empty list, so `hasAttribute` returns false for every attribute.
        format?.split("|") ?: emptyList()
    }

    val maxDate: LocalDate
        get() = when (type) {
            Constraint.TYPE_DAYS -> {
                if (maximum != null) {
                    maximum.toLongOrNull()?.let {
                        // For example, maximum "30" gives today plus 30 days, while a value such
                        // as "abc" that cannot be parsed falls back to `LocalDate.MAX`.
                        LocalDate.now(ZoneOffset.UTC).plusDays(it)
                    } ?: LocalDate.MAX
                } else {
                    LocalDate.MAX
                }
            }
            else -> LocalDate.MAX
        }

    val minDate: LocalDate
        get() = when (type) {
            Constraint.TYPE_DAYS -> {
                if (minimum != null) {
                    minimum.toLongOrNull()?.let {
                        // Because of `abs`, both "-7" and "7" give the date seven days before
                        // today.
                        LocalDate.now(ZoneOffset.UTC).minusDays(
                            abs(it)
                        )
                    } ?: LocalDate.MIN
                } else {
                    LocalDate.MIN
                }
            }
            else -> LocalDate.MIN
        }


    val minLength: Int?
        get() = when (type) {
            // A value that is not an integer, such as "3.5", yields null instead of failing.
            Constraint.TYPE_LENGTH -> minimum?.toIntOrNull()
            else -> null
        }

    val maxLength: Int?
        get() = when (type) {
            Constraint.TYPE_LENGTH -> maximum?.toIntOrNull()
            else -> null
        }

    val minValue: Double?
        get() = when (type) {
            Constraint.TYPE_VALUE -> minimum?.toDoubleOrNull()
            else -> null
        }

    val maxValue: Double?
        get() = when (type) {
            Constraint.TYPE_VALUE -> maximum?.toDoubleOrNull()
            else -> null
        }

    /**
     * Only whole segments match, and they are not trimmed, so "numeric" matches "monetary|numeric"
     * but not "monetary| numeric".
     */
    fun hasAttribute(attribute: String) = attribute in formatAttributes

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(minimum)
        dest.writeString(maximum)
        dest.writeString(expression)
        dest.writeString(type)
        dest.writeString(format)
    }

    companion object {

        const val TYPE_VALUE = "value"
        const val TYPE_LENGTH = "length"
        const val TYPE_DAYS = "days"

        const val FORMAT_MONETARY = "monetary"
        const val FORMAT_NUMERIC = "numeric"
        const val FORMAT_PERCENTAGE = "percentage"

        @JvmField
        val CREATOR: Parcelable.Creator<Constraint> = object : Parcelable.Creator<Constraint> {
            override fun createFromParcel(source: Parcel): Constraint {
                // The arguments are read in the order `writeToParcel` writes them: minimum,
                // maximum, expression, type, then format.
                return Constraint(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                )
            }

            override fun newArray(size: Int): Array<Constraint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
