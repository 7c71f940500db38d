/*
 * Barcode scanner screen that inherits the library's CaptureActivity without changes.
 */
package com.privotor.academia.lite.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {
}
