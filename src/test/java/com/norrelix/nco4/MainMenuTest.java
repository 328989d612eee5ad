/*
 * Starts the launcher menu as a free user and checks what it shows: every menu row is visible, the
 * promo marquee is set and selected, the ad strip is present and the daily-quiz icon uses
 * logo_parnew.
 */
package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Before
    public void freeUser() {
        // mIsPremium is static and outlives a single test, so it is reset before each one.
        Options.mIsPremium = false;
    }

    @Test
    public void launcherOpensMenuWithMarqueeAndAdStripForFreeUser() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();

        int[] rows = {R.id.lDaily, R.id.lQuiz1, R.id.lReview, R.id.lReports, R.id.lSyllabus, R.id.lBuy,
                R.id.lPromo1, R.id.lPromo2, R.id.lPromo3, R.id.lPromo4, R.id.lMoreApps, R.id.lMessage, R.id.lRate};
        for (int row : rows) {
            assertEquals(View.VISIBLE, options.findViewById(row).getVisibility());
        }
        TextView marquee = options.findViewById(R.id.tMarqueeText);
        assertEquals(options.getString(R.string.marquee_promo), marquee.getText().toString());
        // A TextView marquee scrolls only while the view is selected, so this confirms the promo
        // actually moves.
        assertTrue(marquee.isSelected());
        assertEquals(View.VISIBLE, options.findViewById(R.id.ll_advertising).getVisibility());
        // The ad view here is a TextView whose text is "Ad".
        assertEquals("Ad", ((TextView) options.findViewById(R.id.adView)).getText().toString());

        ImageView daily = options.findViewById(R.id.bDaily);
        assertEquals(R.drawable.logo_parnew, shadowOf(daily.getBackground()).getCreatedFromResId());
    }
}
