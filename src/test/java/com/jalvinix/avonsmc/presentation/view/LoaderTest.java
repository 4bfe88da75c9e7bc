/*
 * Checks, against the local test backend, that the sign-in screen shows its loading container and
 * hides the app bar while a sign-in request runs. It also checks that the loader's animation
 * starts only once its surface exists, is replaced on a second start, and stays stopped after the
 * request ends.
 */
package com.jalvinix.avonsmc.presentation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.TestBackend;
import com.jalvinix.avonsmc.presentation.activity.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest extends TestBackend {

    @Test
    public void loaderShowsWhileSigningInAndAnimatesOnceTheSurfaceExists() throws Exception {
        AvonSmcSettings.marketId = 165;
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        View container = activity.findViewById(R.id.loadingContainer);
        AnimatedImageView loader = activity.findViewById(R.id.loadingImageView);
        // Before any sign-in, the loader already holds twelve frames, and its current bitmap is 48
        // pixels wide.
        assertEquals(12, loader.mDrawablesArray.length);
        assertEquals(48, loader.mCurrentBitmap.getWidth());
        assertEquals(View.GONE, container.getVisibility());

        ((EditText) activity.findViewById(R.id.enter_representative_id)).setText("00012345");
        ((EditText) activity.findViewById(R.id.enter_password_id)).setText("wrong123");
        // With both fields filled, the click starts the sign-in. This shows the loading container
        // and hides the app bar before anything is waited for.
        activity.findViewById(R.id.signin_continue_button_id).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.app_bar_layout).getVisibility());
        // requested before the surface exists: started when it is created
        assertNull(loader.mSubscription);
        // Robolectric creates no real surface, so the test calls the SurfaceHolder callback
        // itself.
        loader.surfaceCreated(loader.getHolder());
        assertFalse(loader.mSubscription.isUnsubscribed());
        // a second start replaces the running animation
        Subscription first = loader.mSubscription;
        loader.startAnimation(15);
        assertTrue(first.isUnsubscribed());
        assertFalse(loader.mSubscription.isUnsubscribed());

        // waitFor idles the main looper until the request has finished and the container is hidden
        // again. Hiding it has also cancelled the animation's subscription.
        waitFor(() -> container.getVisibility() == View.GONE);
        assertTrue(loader.mSubscription.isUnsubscribed());
        // stopped: a new surface does not start it again
        loader.surfaceDestroyed(loader.getHolder());
        loader.surfaceCreated(loader.getHolder());
        assertTrue(loader.mSubscription.isUnsubscribed());
        // The app bar is shown again once the loading container is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_bar_layout).getVisibility());
    }
}
