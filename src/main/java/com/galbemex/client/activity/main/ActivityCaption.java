/* Written for this build (no such class in the first commit): the QR scan screen,
 * zxing-android-embedded's CaptureActivity.
 */
package com.galbemex.client.activity.main;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ActivityCaption extends CaptureActivity {
}
