/*
 * A fragment counts as visible only if it is added, shown, neither detached nor being removed, and
 * its view passes ViewStateChecker.
 */
package sdk.pendo.io.compose

import androidx.fragment.app.Fragment

fun Fragment.isFragmentVisible(): Boolean {
    return isVisible && !isDetached && !isRemoving && isAdded &&
        ViewStateChecker.isViewVisible(view, 1)
}
