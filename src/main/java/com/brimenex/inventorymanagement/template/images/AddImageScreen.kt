/*
 * Shows either a live CameraX preview with shutter and gallery buttons, or a review of a captured
 * photo with retake and save buttons, depending on whether the caller passes a non-null
 * capturedPhotoPath. The screen holds no photo state itself: the shutter runs capturePhoto, which
 * writes to the file from takePhotoOutputFile and reports its absolute path through
 * onPhotoCaptured. It switches to the review view only when the caller feeds that path back in.
 * Capture failures go to onImageCaptureError, and a non-null errorMessage is shown in a snackbar
 * whose dismissal is reported back.
 */
package com.brimenex.inventorymanagement.template.images

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.brimenex.inventorymanagement.R
import com.brimenex.inventorymanagement.components.ui.PrimaryButton
import com.brimenex.inventorymanagement.extensions.compose.rememberZoomState
import com.brimenex.inventorymanagement.extensions.compose.zoomable
import com.brimenex.inventorymanagement.theme.HubTheme
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import java.io.File
import kotlinx.coroutines.delay

/**
 * Milliseconds the shutter stays shrunk before TakePhotoButton's effect resets it, letting the
 * spring scale 1 to 0.8 and back.
 */
private const val TAKE_PHOTO_ANIMATION_DURATION = 200L

/**
 * Only takePhotoOutputFile is supplied, so capturedPhotoPath is null and the camera branch is
 * rendered.
 */
@Composable
@Preview
private fun AddImageScreenPreview() {
    HubTheme {
        AddImageScreen(takePhotoOutputFile = { File("preview.jpg") })
    }
}

/**
 * Stateless entry point: every piece of state arrives as a parameter, and every user action leaves
 * through a callback.
 */
@Composable
fun AddImageScreen(
    takePhotoOutputFile: () -> File,
    latestGalleryImageUri: Uri? = null,
    capturedPhotoPath: String? = null,
    isTorchEnabled: Boolean = false,
    errorMessage: String? = null,
    onPhotoCaptured: (String) -> Unit = {},
    onImageCaptureError: (ImageCaptureException) -> Unit = {},
    onGalleryButtonClicked: () -> Unit = {},
    onSaveClicked: () -> Unit = {},
    onRetakeClicked: () -> Unit = {},
    onSnackbarDismissed: () -> Unit = {},
) {
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    Scaffold(snackbarHost = { SnackbarHost(hostState = snackbarHostState) }) { padding ->
        if (capturedPhotoPath != null) {
            TakePhotoResultScreen(
                modifier = Modifier.padding(padding),
                photoPath = capturedPhotoPath,
                onSaveClicked = onSaveClicked,
                onRetakeClicked = onRetakeClicked,
            )
        } else {
            ScreenWithCamera(
                modifier = Modifier.padding(padding),
                latestGalleryImageUri = latestGalleryImageUri,
                takePhotoOutputFile = takePhotoOutputFile,
                isTorchEnabled = isTorchEnabled,
                onPhotoCaptured = onPhotoCaptured,
                onImageCaptureError = onImageCaptureError,
                onGalleryButtonClicked = onGalleryButtonClicked,
            )
        }
    }

    errorMessage?.let {
        // The key never changes, so the effect starts once when errorMessage turns non-null. A
        // different non-null message shown in its place does not restart it. If errorMessage turns
        // null, the effect is cancelled, and the next non-null message starts it afresh.
        LaunchedEffect(snackbarHostState) {
            val result = snackbarHostState.showSnackbar(errorMessage)
            // No action label is given, so the snackbar can only end dismissed (for example on
            // timeout or swipe), and that is reported so the caller can clear errorMessage.
            if (result == SnackbarResult.Dismissed) {
                onSnackbarDismissed()
            }
        }
    }
}

@Composable
private fun ScreenWithCamera(
    modifier: Modifier = Modifier,
    takePhotoOutputFile: () -> File,
    latestGalleryImageUri: Uri? = null,
    isTorchEnabled: Boolean,
    onPhotoCaptured: (String) -> Unit = {},
    onImageCaptureError: (ImageCaptureException) -> Unit = {},
    onGalleryButtonClicked: () -> Unit = {},
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val context = LocalContext.current
        // Created once per entry into composition. The controller itself handles pinch zoom and
        // tap-to-focus on the PreviewView it is attached to.
        val cameraController = remember {
            LifecycleCameraController(context).apply {
                setPinchToZoomEnabled(true)
                setTapToFocusEnabled(true)
            }
        }

        // Reruns only when the flag changes. While no camera is bound yet, cameraControl is null
        // and the call is skipped.
        LaunchedEffect(isTorchEnabled) {
            cameraController.cameraControl?.enableTorch(isTorchEnabled)
        }

        CameraPreview(modifier = Modifier.fillMaxSize(), controller = cameraController)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(bottom = 64.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GalleryButton(uri = latestGalleryImageUri, onClick = onGalleryButtonClicked)

            // The lambda captures this composition's context and controller, so each tap runs a
            // separate capture with them.
            TakePhotoButton(
                onClick = {
                    capturePhoto(
                        takePhotoOutputFile,
                        context,
                        cameraController,
                        onPhotoCaptured,
                        onImageCaptureError,
                    )
                },
            )

            // Matches the 48dp gallery button's width, so SpaceEvenly leaves the 64dp shutter
            // centred between the two 48dp slots.
            Spacer(modifier = Modifier.width(48.dp))
        }
    }
}

@Composable
private fun TakePhotoButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // True means the press animation is running. A tap sets it to true (target 0.8), and the
    // effect below sets it back to false after 200 ms (target 1). A second tap within that window
    // flips it to false early, and the effect keyed on false does nothing.
    var animationState by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (animationState) 0.8f else 1f,
        animationSpec = spring(stiffness = Spring.StiffnessHigh),
        label = "take photo animation",
    )

    Box(
        modifier = modifier
            .size(64.dp)
            .scale(scale)
            .clip(CircleShape)
            .background(color = Color.White)
            .clickable(role = Role.Button) {
                animationState = !animationState
                onClick()
            },
    )

    LaunchedEffect(animationState) {
        if (animationState) {
            delay(TAKE_PHOTO_ANIMATION_DURATION)
            animationState = !animationState
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun GalleryButton(
    modifier: Modifier = Modifier,
    uri: Uri? = null,
    onClick: () -> Unit,
) {
    // Without a uri, the bundled drawable is loaded at its intrinsic size (ContentScale.None)
    // inside the 48dp circle. With a uri, the thumbnail is cropped to fill the circle.
    GlideImage(
        model = uri ?: R.drawable.gallery,
        contentDescription = stringResource(R.string.gallery_picker_content_desc),
        modifier = modifier
            .size(48.dp)
            .clip(CircleShape)
            .background(color = HubTheme.colors.primary)
            .clickable(role = Role.Button, onClick = onClick),
        alignment = Alignment.Center,
        contentScale = if (uri != null) {
            ContentScale.Crop
        } else {
            ContentScale.None
        },
    )
}

@Composable
private fun CameraPreview(
    modifier: Modifier = Modifier,
    controller: LifecycleCameraController,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The factory runs once when the view is created, so the controller is bound to the current
    // lifecycle owner a single time. It is then attached to the PreviewView, which renders its
    // stream. COMPATIBLE mode uses a TextureView, and FILL_CENTER crops the preview to fill the
    // box.
    AndroidView(
        factory = { context ->
            val previewView = PreviewView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                setBackgroundColor(android.graphics.Color.BLACK)
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                scaleType = PreviewView.ScaleType.FILL_CENTER
            }

            controller.bindToLifecycle(lifecycleOwner)
            previewView.controller = controller

            previewView
        },
        modifier = modifier,
    )
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun TakePhotoResultScreen(
    modifier: Modifier = Modifier,
    photoPath: String,
    onSaveClicked: () -> Unit = {},
    onRetakeClicked: () -> Unit = {},
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(HubTheme.colors.background),
        contentAlignment = Alignment.Center,
    ) {
        // rotate image to match current orientation
        val orientation = LocalConfiguration.current.orientation
        // Orientation is read from the configuration, so a configuration change recomposes and
        // passes the new value together with the file path to rotateForOrientation inside Glide's
        // request.
        GlideImage(
            model = photoPath,
            contentDescription = stringResource(R.string.template_damage_photo_content_desc),
            modifier = Modifier
                .fillMaxSize()
                .zoomable(rememberZoomState()),
            contentScale = ContentScale.Fit,
            requestBuilderTransform = {
                with(RotateBitmapTransformation) { it.rotateForOrientation(
                    orientation = orientation,
                    imagePath = photoPath,
                ) }
            },
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart)
                .padding(bottom = 64.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons only forward to callbacks; the view returns to the camera only when the
            // caller sets capturedPhotoPath back to null.
            PrimaryButton(
                text = stringResource(R.string.retake_photo_button_text),
                onClick = onRetakeClicked,
            )
            PrimaryButton(
                text = stringResource(R.string.save_photo_button_text),
                onClick = onSaveClicked,
            )
        }
    }
}

/**
 * Starts one asynchronous capture into a freshly obtained file. The callbacks run on the main
 * executor, so onPhotoCaptured and onImageCaptureError are invoked on the main thread.
 */
private fun capturePhoto(
    outputFile: () -> File,
    context: Context,
    cameraController: LifecycleCameraController,
    onPhotoCaptured: (String) -> Unit,
    onImageCaptureError: (ImageCaptureException) -> Unit,
) {
    // The provider is called on each capture, so every shot may target its own file.
    val photoFile = outputFile()
    val executor = ContextCompat.getMainExecutor(context)
    val options = ImageCapture.OutputFileOptions
        .Builder(photoFile)
        .build()
    val callback = object : ImageCapture.OnImageSavedCallback {
        override fun onError(exception: ImageCaptureException) {
            onImageCaptureError(exception)
        }

        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
            // Reports the path of the file passed in the options, not anything read from
            // outputFileResults.
            onPhotoCaptured(photoFile.absolutePath)
        }
    }
    cameraController.takePicture(
        options,
        executor,
        callback,
    )
}
