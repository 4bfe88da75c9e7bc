/*
 * Checks country selection under Robolectric. A non-default flavor lists the fetched markets in a
 * spinner and carries the chosen market id into sign-in. Continuing with no usable market shows an
 * error dialog instead of navigating. The spinner adapter lists only live markets that have a
 * config, in live order, and checks the selected drop-down row. The flavor comes from a system
 * property: each flavor test sets it before building the activity, and the @After method clears
 * it.
 */
package com.jalvinix.avonsmc.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.AppCompatSpinner;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvinix.avonsmc.AvonSmcApplication;
import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.TestBackend;
import com.jalvinix.avonsmc.presentation.view.adapter.CountrySpinnerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CountryListTest extends TestBackend {

    /**
     * Runs after every test in this class. Clearing the property keeps a flavor set by
     * countryListOfAnotherFlavor from reaching later tests in the same JVM.
     */
    @After
    public void unitedStatesBuild() {
        System.clearProperty("avonsmc.flavor");
    }

    /**
     * The property is set before the activity is built, so anything the activity reads of it
     * during setup already sees the other flavor.
     */
    private static SelectCountryActivity countryListOfAnotherFlavor() {
        System.setProperty("avonsmc.flavor", "flavorGlobal");
        return Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
    }

    @Test
    public void otherFlavorsListTheFetchedMarketsAndContinueWithTheChosenOne() throws Exception {
        SelectCountryActivity select = countryListOfAnotherFlavor();
        AppCompatSpinner spinner = select.findViewById(R.id.spinner_country_id);

        // The adapter arrives only after the market fetch, so the count is read once one is
        // attached. Two entries are expected from the test backend.
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // Selecting row 1 is expected to set the application's current id to 41 asynchronously.
        // Waiting for that value before the click makes continue act on the chosen market rather
        // than the first one.
        waitFor(() -> AvonSmcApplication.getInstance().getHyfnId() == 41);
        select.findViewById(R.id.circle_with_arrow_image_id).performClick();

        assertEquals(SignInActivity.class.getName(), waitForStartedActivity(select).getComponent().getClassName());
        assertEquals(41, AvonSmcSettings.getMarketId());
    }

    @Test
    public void continueWithNoMarketToChooseShowsTheErrorDialog() throws Exception {
        // The only live id has no market config, so the screen has nothing to offer and continue
        // must neither navigate nor stay silent.
        AvonSmcApplication.getInstance().setLiveMarkets(new ArrayList<>(Arrays.asList("999")));
        SelectCountryActivity select = countryListOfAnotherFlavor();

        select.findViewById(R.id.circle_with_arrow_image_id).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void liveMarketsWithConfigsAreListedByNameWithTheSelectedRowChecked() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Live markets are replaced after the activity is built but before getLiveMarketArray is
        // read, so the adapter sees exactly these three ids.
        AvonSmcApplication.getInstance().setLiveMarkets(new ArrayList<>(Arrays.asList("41", "999", "165")));
        CountrySpinnerAdapter adapter = CountrySpinnerAdapter.createFromResource(activity,
                activity.getLiveMarketArray(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FrameLayout parent = new FrameLayout(activity);

        // live order kept, a market without a config left out
        assertEquals(2, adapter.getCount());
        // Position 0 is 41, the first live id with a config, shown by its name. 999 has no config
        // and drops out, so 165 moves up to position 1, and a name that is not listed gives -1.
        assertEquals("México", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals(1, adapter.getPosition("United States"));
        assertEquals(-1, adapter.getPosition("Peru"));

        // Marking row 1 as selected must check only that row's drop-down view and give it a
        // check-mark drawable. Row 0 stays unchecked.
        adapter.setSelectedItemPosition(1);
        CheckedTextView selected = (CheckedTextView) adapter.getDropDownView(1, null, parent);
        assertEquals("United States", selected.getText().toString());
        assertTrue(selected.isChecked());
        assertNotNull(selected.getCheckMarkDrawable());
        assertFalse(((CheckedTextView) adapter.getDropDownView(0, null, parent)).isChecked());
    }
}
