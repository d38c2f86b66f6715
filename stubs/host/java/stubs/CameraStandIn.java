// Stands in for the device camera and ML Kit's on-device barcode model (PLAN.md stand-in 6): no
// camera frames or native model run here, so a read enters where BarcodeAnalyzer hands it to its
// listener (the ScannerFragment), with the values the analyzer passes: the ML Kit Barcode, its box
// mapped to the preview, and the frame copied as a bitmap with its rotation.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.velsatra.barcodescanlib.vindecoding.BarcodeAnalyzer;
import com.velsatra.barcodescanlib.vindecoding.BarcodeImageInfo;

public final class CameraStandIn {
    private static final Rect BOX = new Rect(40, 200, 440, 280);

    private CameraStandIn() {}

    /** Delivers {@code frames} camera frames that each read {@code rawValue}. */
    public static void read(BarcodeAnalyzer.Listener scanner, String rawValue, int frames) {
        for (int i = 0; i < frames; i++) {
            Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            // Every frame reports the same fixed box and rotation 90, unlike a live camera, where
            // the box follows the code from frame to frame.
            scanner.onBarcodeFound(new Barcode(new Read(rawValue)), new RectF(BOX), new BarcodeImageInfo(frame, 90));
        }
    }

    /** What ML Kit's model reports for one code-128 read. */
    private static final class Read implements BarcodeSource {
        private final String rawValue;

        Read(String rawValue) { this.rawValue = rawValue; }

        @Override public int getFormat() { return Barcode.FORMAT_CODE_128; }
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        @Override public Rect getBoundingBox() { return new Rect(BOX); }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return rawValue; }
        @Override public String getRawValue() { return rawValue; }
        @Override public byte[] getRawBytes() { return rawValue.getBytes(); }
        @Override public Point[] getCornerPoints() {
            return new Point[] {new Point(BOX.left, BOX.top), new Point(BOX.right, BOX.top),
                    new Point(BOX.right, BOX.bottom), new Point(BOX.left, BOX.bottom)};
        }
    }
}
