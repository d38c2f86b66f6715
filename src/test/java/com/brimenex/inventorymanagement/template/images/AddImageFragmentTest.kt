package com.brimenex.inventorymanagement.template.images

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.camera2.Camera2Config
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.brimenex.inventorymanagement.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.AppTestRunner

@RunWith(AppTestRunner::class)
@OptIn(androidx.camera.lifecycle.ExperimentalCameraProviderConfiguration::class)
@Config(shadows = [stubs.PhotoCapture::class])
class AddImageFragmentTest {
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun View.composeRoot(): ViewRootForTest? =
        this as? ViewRootForTest ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).composeRoot() } }

    private fun AppCompatActivity.click(match: (SemanticsNode) -> Boolean) {
        window.decorView.composeRoot()!!.semanticsOwner.getAllSemanticsNodes(true).first(match)
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun AppCompatActivity.clickText(res: Int) =
        click { it.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { t -> t.text == getString(res) } == true }

    // The shutter: the one button without a text or description.
    private fun AppCompatActivity.clickShutter() = click {
        it.config.getOrElseNullable(SemanticsProperties.Role) { null } != null &&
            SemanticsProperties.ContentDescription !in it.config && SemanticsProperties.Text !in it.config
    }

    // The merged manifest's CameraX default config, for this test only (the scanner tests run without it).
    @Before fun configureCameraX() = ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
    @After fun shutDownCameraX() { ProcessCameraProvider.shutdown().get() }

    @Test
    fun captureIsReviewedRetakeDeletesItAndSaveReturnsThePath() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val host = controller.get().apply { setTheme(R.style.Theme_InventoryManagement) }
        controller.setup()
        val imagesDir = File(host.filesDir, "templates/photos")
        val results = mutableListOf<AddImageFragment.Result?>()
        host.supportFragmentManager.setFragmentResultListener("ADD_IMAGE_REQUEST_KEY", host) { _, b ->
            results += b.getParcelable("ADD_IMAGE_RESULT_KEY", AddImageFragment.Result::class.java)
        }
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, AddImageFragment.newInstance(imagesDir.path))
            .addToBackStack(null).commit()
        settle()
        imagesDir.mkdirs()

        host.clickShutter()
        val first = imagesDir.listFiles()!!.single()
        host.clickText(R.string.retake_photo_button_text)
        assertFalse(first.exists())

        host.clickShutter()
        val second = imagesDir.listFiles()!!.single()
        assertNotEquals(first, second)
        host.clickText(R.string.save_photo_button_text)
        assertEquals(listOf(AddImageFragment.Result.ImagesAdded(listOf(second.absolutePath))), results)
        assertTrue(second.exists())
        assertEquals(0, host.supportFragmentManager.backStackEntryCount)
    }
}
