/*
 * Null-aware string helpers: null equals only null, and null counts as blank.
 */
package sdk.pendo.io.compose

internal infix fun String?.equalsNullSafe(s: String?): Boolean {
    if (this == null && s == null) return true
    return if (this != null) this.equals(s) else false
}

internal fun String?.isNullOrBlank(): Boolean {
    return this?.isBlank() ?: true
}

internal inline fun String?.ifNotBlankOrNull(block: (s: String?) -> Unit) {
    // The block runs for null but not for blank text such as two spaces.
    if (this != null && isBlank()) return

    block(this)
}

internal inline fun String?.ifNotBlank(block: (s: String) -> Unit) {
    // Both null and blank text skip the block, so the non-null assertion below always holds.
    if (isNullOrBlank()) return

    block(this!!)
}
