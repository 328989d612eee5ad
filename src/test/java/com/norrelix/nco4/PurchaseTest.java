/*
 * Tests the PRO path with Robolectric. The Options menu opens Billing, which has no purchasable
 * item and leads on to ActivateKey. Billing.handlePurchase is called directly with Purchase
 * objects built from JSON. The activation screen must keep its ID and refuse bad keys, and ad and
 * buy views must show for free users and hide for premium ones. The tests share static state
 * (Options.mIsPremium, Billing.thisContext, LocalAds fields) and the premium file in the files
 * directory; setUp resets the flag and the file before each test.
 */
package com.norrelix.nco4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Buying PRO, activation by key, premium screens and ads. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.freshFreeUser();
    }

    /**
     * jsonState and acknowledged go into the JSON unquoted, so they must be an integer and a
     * boolean literal. Every other field is fixed, so each Purchase built here has the same
     * product, order and token.
     */
    private static Purchase purchase(int jsonState, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.norrelix.nco4\",\"productId\":\"premium\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":" + jsonState + ",\"purchaseToken\":\"token-1\","
                + "\"acknowledged\":" + acknowledged + "}", "signature");
    }

    /**
     * Uses the same file name as ActivateKey, in the directory that freshFreeUser empties, so
     * exists() shows whether this test wrote it.
     */
    private File premiumFile() {
        return new File(context.getFilesDir(), ActivateKey.premiumFile);
    }

    private Options menu() {
        return Screens.start(Options.class, new Intent(context, Options.class));
    }

    @Test
    public void buyRowOpensBillingWhichAnswersUnpaidAndLeadsToKeyActivation() {
        Options options = menu();
        assertSame(options, Billing.thisContext);           // purchases were asked for on start
        options.findViewById(R.id.lBuy).performClick();
        // follow asserts that the next started intent targets Billing, then starts that activity
        // from the intent.
        Billing billing = Screens.follow(options, Billing.class);
        billing.findViewById(R.id.bPremium).performClick();
        // Toasts are read only after the main looper has run its queued work.
        ShadowLooper.idleMainLooper();
        assertEquals("Purchase Item not found", ShadowToast.getTextOfLatestToast());
        // Without the reset, the second assertion could pass on the first button's toast.
        ShadowToast.reset();
        billing.findViewById(R.id.bSubscribe).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Purchase Item not found", ShadowToast.getTextOfLatestToast());
        // Neither refused request may set the premium flag.
        assertFalse(Options.mIsPremium);

        // bTop must both finish Billing and start ActivateKey; follow fails if no activity was
        // started.
        billing.findViewById(R.id.bTop).performClick();
        assertTrue(billing.isFinishing());
        Screens.follow(billing, ActivateKey.class);
    }

    @Test
    public void purchasedPremiumIsAppliedAndPendingIsNot() throws Exception {
        Options options = menu();
        options.findViewById(R.id.lBuy).performClick();
        Screens.follow(options, Billing.class);

        Billing.handlePurchase(purchase(4, false));          // pending
        assertFalse(Options.mIsPremium);
        // A pending purchase leaves both the flag and the file untouched.
        assertFalse(premiumFile().exists());

        Billing.handlePurchase(purchase(0, false));          // purchased, to be acknowledged
        assertTrue(Options.mIsPremium);
        // Applying a purchased state writes the premium file with "PREMIUM" in it, as well as
        // setting the static flag.
        assertTrue(Utils.readPrivateFile(context, ActivateKey.premiumFile).contains("PREMIUM"));
    }

    @Test
    public void activationShowsAKeptIdAndRefusesWrongKeys() {
        // The ID must be "ID:" followed by three digits without a leading zero, so from 100 to
        // 999. A second screen in the same test must show the same ID, so the first one is kept,
        // not drawn again.
        ActivateKey screen = Screens.start(ActivateKey.class, new Intent(context, ActivateKey.class));
        String id = ((TextView) screen.findViewById(R.id.tID)).getText().toString().trim();
        assertTrue(id, id.matches("ID:[1-9]\\d\\d"));
        ActivateKey again = Screens.start(ActivateKey.class, new Intent(context, ActivateKey.class));
        assertEquals(id, ((TextView) again.findViewById(R.id.tID)).getText().toString().trim());

        EditText code = again.findViewById(R.id.eActivationCode);
        // The keys are an empty string, four digits, eight characters with letters, and eight
        // digits starting with 0. Each must get the "Invalid activation code" toast and leave the
        // screen open.
        for (String key : new String[]{"", "1234", "12ab5678", "01234567"}) {
            // Resetting before each key makes the toast checked the one for that key.
            ShadowToast.reset();
            code.setText(key);
            again.findViewById(R.id.bKeyGo).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(key, ShadowToast.getTextOfLatestToast().startsWith("Invalid activation code"));
            assertFalse(key, again.isFinishing());
        }
        // No refused key may write the premium file or set the flag.
        assertFalse(premiumFile().exists());
        assertFalse(Options.mIsPremium);
    }

    @Test
    public void freeUsersSeeAdsAndPremiumUsersNone() throws Exception {
        Options free = menu();
        assertEquals(View.VISIBLE, free.findViewById(R.id.ll_advertising).getVisibility());
        ExamPage exam = Screens.start(ExamPage.class, Screens.exam("questions1", "NCO-Test1", "Practice"));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.ll_advertising).getVisibility());
        assertSame(exam, LocalAds.thisContext);               // interstitial set up and asked for
        assertFalse(LocalAds.AD_LOADING_IN_PROGRESS);
        assertNull(LocalAds.mInterstitialAd);                 // the stand-in has no ad to fill

        // An acknowledged purchased state still writes the premium file, which the next Options
        // start then reads.
        Billing.handlePurchase(purchase(0, true));
        Options.mIsPremium = false;                            // a new start reads Premium.dat
        Options premium = menu();
        assertEquals(View.GONE, premium.findViewById(R.id.ll_advertising).getVisibility());
        // Premium users also lose the buy row.
        assertEquals(View.GONE, premium.findViewById(R.id.lBuy).getVisibility());

        Intent intent = new Intent(context, ExamList.class);
        intent.putExtra("Subject", "Exam");
        ExamList list = Screens.start(ExamList.class, intent);
        assertEquals(View.GONE, list.findViewById(R.id.ll_advertising).getVisibility());
        // On the exam list for a premium user, the third paper's tick uses the bluedot drawable.
        assertEquals(R.drawable.bluedot, shadowOf(list.findViewById(R.id.bTick3).getBackground()).getCreatedFromResId());
        list.findViewById(R.id.ll3).performClick();            // a -Pro paper opens for premium
        // The PRO paper opens only after the confirm dialog's positive button; press also runs the
        // main looper so the intent is sent.
        Screens.press(Screens.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        ExamPage pro = Screens.follow(list, ExamPage.class);
        assertEquals(View.GONE, pro.findViewById(R.id.ll_advertising).getVisibility());
    }
}
