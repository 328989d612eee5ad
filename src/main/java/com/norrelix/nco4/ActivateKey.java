/*
 * Lets the user unlock premium offline by typing an eight-digit key. The key is tied to a
 * three-digit ID kept for this install and to the app's APP_CODE string resource. onCreate shows
 * the key panel and the ID, creating and saving the ID on first use. The Go button runs
 * activateViaKey, which checks the input's shape and hands the number to activateViaCode for a
 * digit-by-digit check. A passing key writes "PREMIUM" into Premium.dat, and checkPremiumFile
 * later reads that file to set Options.mIsPremium.
 */
package com.norrelix.nco4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class ActivateKey extends Activity {

    public static String LOG_TAG = "ActivateKey";
    /**
     * Billing writes the same marker file after a one-time purchase, so either path unlocks
     * premium through checkPremiumFile.
     */
    public static String premiumFile = "Premium.dat";
    /**
     * Holds the ID that retrieveThreeDigitID creates once and then reuses, so the ID shown to the
     * user matches the one keys are checked against.
     */
    String PathCode = "_codeap.dat";

    Button bKeyGo;
    Button bHelp;
    Button bPro;
    Button bSubscribe;
    EditText eCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payscreen);

        bKeyGo    = findViewById(R.id.bKeyGo);
        bHelp = findViewById(R.id.bHelp);
        bPro = findViewById(R.id.bPremium);
        bSubscribe = findViewById(R.id.bSubscribe);
        eCode = findViewById(R.id.eActivationCode);

        LinearLayout l = findViewById(R.id.lKey);
        l.setVisibility(View.VISIBLE);

        TextView tID = findViewById(R.id.tID);
        // Calling this here creates and saves the ID on first open, so the later check reads the
        // same value the user sees.
        tID.setText("ID:"+ retrieveThreeDigitID());

        // The layout is shared with Billing, so the purchase buttons are hidden to leave only key
        // entry and help.
        bPro.setVisibility(View.GONE);
        bSubscribe.setVisibility(View.GONE);

        // Send EMAIL
        bHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "activation@support.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Activation of " + getResources().getString(R.string.app_name) + " ");
                startActivity(Intent.createChooser(emailIntent, "Send email .."));
            }
        });

        // Key GO
        bKeyGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activateViaCode already shows its own toast when a digit fails, so a bad key can
                // show two messages in a row.
                if (activateViaKey()) {
                    Toast.makeText(ActivateKey.this, "App upgraded to PRO on your device, restart the app once", Toast.LENGTH_SHORT).show();
                    // Only the file is written on success, not Options.mIsPremium, so the
                    // in-memory flag stays as it was until checkPremiumFile is called.
                    finish();
                } else {
                    Toast.makeText(ActivateKey.this, "Invalid activation code, CHECK", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
    }

    private boolean activateViaKey() {
        // A key is accepted only while the entry field is visible.
        if (eCode.getVisibility() != View.VISIBLE) return false;
        // check by key
        String key = eCode.getText().toString();
        String fileCode=retrieveThreeDigitID();

        // The key must be exactly eight characters and the stored ID at least three.
        if (key.isEmpty() || key.length()!=8 || fileCode.length()<3) {
            Log.v(LOG_TAG, "activateViaKey: key = " + key + ", fileCode=" + fileCode);
            return false;
        }


        Integer keyInteger = 0;
        try {
            // Non-numeric text fails here. Eight digits always fit in an int, and leading zeros
            // just give a smaller number: "01234567" parses to 1234567, whose first key digit then
            // reads as 0.
            keyInteger = Integer.valueOf(key);
        } catch (NumberFormatException e)
        {
            return false;
        }


        return activateViaCode(fileCode, keyInteger);
    }

    private boolean activateViaCode(String fileCode, int keyInteger) {
        // The resource must parse as an int, and only its last three decimal digits are used: 153
        // gives app = {1, 5, 3}.
        int APPCODE = Integer.parseInt(getResources().getString(R.string.APP_CODE));
        int[] app = {0, 0, 0};
        app[0] = (APPCODE / 100) % 10;
        app[1] = (APPCODE / 10) % 10;
        app[2] = (APPCODE) % 10;
        int fileCodeInt;

        try {
            fileCodeInt = Integer.parseInt(fileCode.trim());
        } catch (NumberFormatException e) {
            return false;
        }

        // The stored ID is split the same way. A generated ID lies in 101 to 999, so it has three
        // real digits.
        int[] file = {0, 0, 0};
        file[0] = (fileCodeInt / 100) % 10;
        file[1] = (fileCodeInt / 10) % 10;
        file[2] = (fileCodeInt) % 10;

        // Worked example with ID 427 and APP_CODE 153: the rules below need the digits 4 ? 1 7 3 2
        // 4 ?, so 40173240 passes. The checks run in order, and the first mismatch shows a toast
        // and returns false.
        int[] sum = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // sum[1] to sum[8] hold the key's digits from left to right. sum[0] and sum[9] are unused,
        // and the 2nd and 8th digits are never checked, so they can be anything.
        sum[1] = (keyInteger / 10000000) % 10;
        sum[2] = (keyInteger / 1000000) % 10;
        sum[3] = (keyInteger / 100000) % 10;
        sum[4] = (keyInteger / 10000) % 10;
        sum[5] = (keyInteger / 1000) % 10;
        sum[6] = (keyInteger / 100) % 10;
        sum[7] = (keyInteger / 10) % 10;
        sum[8] = (keyInteger) % 10;

        // rules for activation
        // digit should satisfy following rules:
        // 1st digit = File Digit 1
        // 3rd  = APP Digit 1
        // 4th = 9-file digit 2
        // 5th = APP Digit 3
        // 6th = 9 -file digit 3
        // 7th = 9 - APP Digit 2

        if (sum[1] != file[0]) {
            Toast.makeText(getApplicationContext(), "Invalid activation code", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sum[3] != app[0]) {
            Toast.makeText(getApplicationContext(), "Invalid activation code", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sum[4] != (9 - file[1])) {
            Toast.makeText(getApplicationContext(), "Invalid activation code", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sum[5] != app[2]) {
            Toast.makeText(getApplicationContext(), "Invalid activation code", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sum[6] != (9 - file[2])) {
            Toast.makeText(getApplicationContext(), "Invalid activation code", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sum[7] != (9 - app[1])) {
            Toast.makeText(getApplicationContext(), "Invalid activation code", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Reached only when all six digit rules hold. The marker is written before returning true,
        // so the caller can close the screen at once.
        Toast.makeText(getApplicationContext(), "Activation successful, configuring .. ", Toast.LENGTH_SHORT).show();

        Utils.savePrivateFile(this, premiumFile, "PREMIUM");
        return true;
    }


    /**
     * Returns the stored ID. When the file holds fewer than three characters, it instead draws 101
     * + nextInt(899), a value from 101 to 999, saves it and returns it, so later calls read the
     * saved value.
     */
    private String retrieveThreeDigitID() {
        String id = Utils.readPrivateFile(this, PathCode);
        
        if (id.length()<3) {
            Random r = new Random();
            int n = 101 + r.nextInt(899);
            id = String.valueOf(n);
            // write code to file
            Utils.savePrivateFile(this, PathCode, String.valueOf(n));
        }
        return id;
    }


    /**
     * Static so it can run without this screen. It returns true and sets Options.mIsPremium only
     * when the file text contains "PREMIUM", and it leaves the flag untouched otherwise, including
     * when the read gives null.
     */
    public static boolean checkPremiumFile(Context context) {
        String txt = Utils.readPrivateFile(context, premiumFile);
        if (txt==null) return false;
        else if (txt.contains("PREMIUM")) {
            Options.mIsPremium = true;
            Log.v(LOG_TAG, "checkPremiumFile = TRUE");
            return true;
        }
        return false;
    }
}
