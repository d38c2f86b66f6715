/*
 * Fragment helpers for the host activity's action bar, back handling and navigation. replaceWith
 * swaps the fragment shown in R.id.container and records the change on the back stack, so pressing
 * back returns to the previous fragment.
 */
package com.brimenex.inventorymanagement.extensions

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.brimenex.inventorymanagement.R

/**
 * The action runs only when the host is an AppCompatActivity that has a support action bar;
 * otherwise nothing happens.
 */
fun Fragment.withActivityActionBar(action: ActionBar.() -> Unit) {
    (activity as? AppCompatActivity)?.supportActionBar?.let {
        action.invoke(it)
    }
}

fun Fragment.addOnBackPressedDispatcher(
    action: () -> Unit
) {
    // The callback is tied to viewLifecycleOwner, so this needs a created view, and the callback
    // is removed when the view is destroyed. While it is enabled, it takes the back press instead
    // of the default handling.
    activity?.onBackPressedDispatcher?.addCallback(
        viewLifecycleOwner,
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                action()
            }
        }
    )
}

fun Fragment.replaceWith(fragment: Fragment) {
    // The simple class name serves as both the fragment tag and the back stack entry name, so two
    // fragments of the same class share a tag.
    val fragmentName = fragment::class.java.simpleName
    parentFragmentManager.beginTransaction()
        .replace(
            R.id.container,
            fragment,
            fragmentName
        )
        .addToBackStack(fragmentName)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .commit()
}
