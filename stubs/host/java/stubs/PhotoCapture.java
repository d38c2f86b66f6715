// Stands in for the device camera's photo capture (PLAN.md stand-in 6): no camera runs here, so
// CameraX's CameraController.takePicture is shadowed to do what a capture does: write a JPEG to the
// file the app's OutputFileOptions name (sensor-shaped pixels, EXIF orientation as a back camera
// held upright writes it) and report it on the app's executor through OnImageSavedCallback.
// Tests turn it on with @Config(shadows = [stubs.PhotoCapture::class]).
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.view.CameraController;
import androidx.exifinterface.media.ExifInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

@Implements(value = CameraController.class, isInAndroidSdk = false)
public class PhotoCapture {
    @Implementation
    protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
            ImageCapture.OnImageSavedCallback callback) {
        // Only file targets work in this stub; CameraX can also save to MediaStore or to an
        // OutputStream.
        File file = options.getFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ExifInterface exif = new ExifInterface(file);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ImageCapture.ERROR_FILE_IO, e.getMessage(), e)));
            return;
        }
        executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
    }
}
