/*
 * Checks the manual entry dialog set up for VINs with ManualEntryOptions(17, 17,
 * AcceptableCharacters.VIN). Every confirmed value is collected in confirmed. show sets the
 * options and listener before showing the dialog in a themed activity, then idles so requireDialog
 * finds it.
 */
package com.brimenex.inventorymanagement.manual

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.brimenex.inventorymanagement.R
import com.velsatra.barcodescanlib.decoding.AcceptableCharacters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManualEntryDialogTest {
    private val confirmed = mutableListOf<String>()

    private fun show(): ManualEntryDialog {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so the dialog's views inflate with the app theme.
        controller.get().setTheme(R.style.Theme_InventoryManagement)
        val dialog = ManualEntryDialog()
        dialog.setOptions(ManualEntryOptions(17, 17, AcceptableCharacters.VIN))
        dialog.setOnActionListener(object : ManualEntryDialog.OnActionListener {
            override fun onCancel() {}
            override fun onConfirm(value: String) { confirmed += value }
        })
        dialog.show(controller.setup().get().supportFragmentManager, "Dialog")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun typedVinIsConfirmed() {
        val dialog = show().requireDialog()
        dialog.findViewById<EditText>(R.id.manualEditText).setText("1hgcv1f37la012345")
        dialog.findViewById<Button>(R.id.confirmButton).performClick()
        // Typed in lower case and confirmed in upper case; the value has 17 characters.
        assertEquals(listOf("1HGCV1F37LA012345"), confirmed)
    }

    @Test
    fun shortVinIsRefusedAndOtherCharactersAreDropped() {
        val dialog = show().requireDialog()
        val editText = dialog.findViewById<EditText>(R.id.manualEditText)
        editText.setText("1HG-CV1F37")
        // The hyphen is dropped as it is typed, leaving 9 characters, fewer than the 17 set in the
        // options, so confirm stays disabled.
        assertEquals("1HGCV1F37", editText.text.toString())
        assertFalse(dialog.findViewById<Button>(R.id.confirmButton).isEnabled)
    }
}
