package com.velsatra.barcodescanlib

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Parent for the Scanner Fragment.
 */
open class ScannerBaseFragment : Fragment() {

    /**
     * Held weakly so this parent does not keep a scanner alive after the fragment manager has
     * released it.
     */
    var scannerFragment: ScannerFragment?
        get() = weakScannerFragment.get()
        set(value) {
            weakScannerFragment = WeakReference(value)
        }
    private var weakScannerFragment: WeakReference<ScannerFragment?> = WeakReference(null)

    /**
     * Creates a scanner fragment with the options specified.
     * If a scanner fragment already exists in the container, it will be kept active.
     *
     * @param resId The container layout id.
     * @param options The options you want for the scanner.
     */
    fun createScannerInLayout(resId: Int, options: ScannerOptions) {

        // A scanner restored by the fragment manager after recreation is reused, and the new
        // options are not applied to it.
        var scanner =
            childFragmentManager.findFragmentById(resId) as? ScannerFragment
        val transaction = childFragmentManager.beginTransaction()

        if (scanner == null) {
            scanner = ScannerFragment.newInstance(options)
            transaction
                .add(
                    resId,
                    scanner,
                    "ScannerFragment"
                )
        }

        // Committed even when nothing was added; the empty transaction does nothing.
        transaction.commit()
        weakScannerFragment = WeakReference(scanner)
    }

    override fun onPause() {
        super.onPause()
        // Removing the scanner on every pause means createScannerInLayout must be called again
        // when the screen resumes.
        removeScanner()
    }

    /**
     * Removes the scanner fragment from parent, as well as
     * calling the shutdown method of the scanner.
     */
    private fun removeScanner() {
        // Shutdown runs before removal so the scanner stops its work while it is still attached.
        scannerFragment?.shutdown()
        scannerFragment?.let {
            childFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }

        scannerFragment = null
    }
}
