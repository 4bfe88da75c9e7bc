package com.jalvinix.avonsmc.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvinix.avonsmc.AvonSmcApplication;
import com.jalvinix.avonsmc.TestBackend;
import com.jalvinix.avonsmc.presentation.view.adapter.CountrySpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CountryListTest extends TestBackend {

    @Test
    public void liveMarketsWithConfigsAreListedByNameWithTheSelectedRowChecked() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        AvonSmcApplication.getInstance().setLiveMarkets(new ArrayList<>(Arrays.asList("41", "999", "165")));
        CountrySpinnerAdapter adapter = CountrySpinnerAdapter.createFromResource(activity,
                activity.getLiveMarketArray(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        FrameLayout parent = new FrameLayout(activity);

        // live order kept, a market without a config left out
        assertEquals(2, adapter.getCount());
        assertEquals("México", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals(1, adapter.getPosition("United States"));
        assertEquals(-1, adapter.getPosition("Peru"));

        adapter.setSelectedItemPosition(1);
        CheckedTextView selected = (CheckedTextView) adapter.getDropDownView(1, null, parent);
        assertEquals("United States", selected.getText().toString());
        assertTrue(selected.isChecked());
        assertNotNull(selected.getCheckMarkDrawable());
        assertFalse(((CheckedTextView) adapter.getDropDownView(0, null, parent)).isChecked());
    }
}
