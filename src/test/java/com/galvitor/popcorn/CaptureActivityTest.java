/*
 * Robolectric tests for the photo path. The main screen's photo button starts CaptureActivity,
 * which opens the camera with an output uri. A good result lands in MessagingFragment's static
 * editMessage as an image span, and the scaled picture goes into its static capturedBitmap. The
 * second test checks that a pending capture survives the activity being recreated.
 */
package com.galvitor.popcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Test
    public void photoButtonTakesAPictureThatLandsInTheMessageFieldScaledToFit() throws Exception {
        MainActivity main = MainActivityTest.openMain();
        // The view with id 100 inside the message composer is the photo button this test clicks.
        main.findViewById(R.id.create_message).findViewById(100).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());

        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told where to write the picture, and the result handler reads back from
        // that same uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Robolectric's MediaStore answers getBitmap itself, with a bitmap of the size hinted for the uri.
        ShadowBitmapFactory.provideWidthAndHeightHints(output, 1000, 600);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Spanned message = MessagingFragment.editMessage.getText();
        assertEquals(1, message.getSpans(0, message.length(), ImageSpan.class).length);
        // The 1000 by 600 hint scales to width 400 with the ratio kept: 600 × 400 / 1000 = 240.
        assertEquals(400, MessagingFragment.capturedBitmap.getWidth());
        assertEquals(240, MessagingFragment.capturedBitmap.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedWhileTheCameraIsOpenItKeepsThePhotosUriAndDoesNotOpenItAgain() {
        // No main screen exists in this test, so the field the capture writes into is created by
        // hand.
        MessagingFragment.editMessage = new EditText(RuntimeEnvironment.getApplication());
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        ShadowBitmapFactory.provideWidthAndHeightHints(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 1000, 600);
        CaptureActivity recreated = controller.recreate().get();
        // Recreation must not open the camera a second time.
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        // The result reaches the new instance with the first request code. The output uri
        // therefore has to outlive the old instance for the 400-wide bitmap to appear.
        shadowOf(recreated).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(400, MessagingFragment.capturedBitmap.getWidth());
    }
}
