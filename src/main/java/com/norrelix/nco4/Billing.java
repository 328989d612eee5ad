/*
 * Sells premium through Google Play Billing and applies purchases to the app's premium state.
 * onCreate builds a BillingClient wired to a purchase listener and starts connecting. The Premium
 * and Subscribe buttons call launchBillingFlow, which looks up the product and opens Play's
 * purchase screen; results come back through onPurchasesUpdated to handlePurchase. handlePurchase
 * acknowledges completed purchases and passes their SKUs to checkSKUConfigurePremium, which sets
 * Options.mIsPremium and, for the one-time product, writes the Premium.dat marker that ActivateKey
 * also uses. getPurchaseDetails re-reads owned purchases through its own client and feeds them to
 * the same handler, sharing the static client, listener and context fields.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Billing extends Activity {

    public static String LOG_TAG = "Billing";

    private PurchasesUpdatedListener  purchasesUpdatedListener;
    /**
     * Static so the static handlePurchase and consumePurchase can reach it. It is set in onCreate
     * and cleared in onDestroy, so those methods rely on this screen having been created and not
     * yet destroyed.
     */
    public static BillingClient billingClient;
    public static AcknowledgePurchaseResponseListener ackPurchaseResponseListener;
    
    /**
     * Context that checkSKUConfigurePremium uses to write the premium file. It is set by onCreate
     * and by getPurchaseDetails, whichever ran last.
     */
    public static Context thisContext;

    /**
     * launchBillingFlow compares these by reference, so callers pass these fields themselves
     * rather than equal strings.
     */
    public static String SKU_ONE_TIME_PURCHASE   = "premium";
    public static String SKU_MONTHLY_RENEWAL     = "monthly_sana";
    public static String SKU_BIT_PURCHASE        = "bit";

    Button bHelp;
    Button bSubscribe;
    Button bPro;
    ImageView bTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payscreen);

        bTop = findViewById(R.id.bTop);
        bHelp = findViewById(R.id.bHelp);
        bPro = findViewById(R.id.bPremium);
        bSubscribe = findViewById(R.id.bSubscribe);

        // Send EMAIL
        bHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "activation@support.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Activation of " + getResources().getString(R.string.app_name) );
                startActivity(Intent.createChooser(emailIntent, "Send email .."));
            }
        });

        // Premium button
        bPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(SKU_ONE_TIME_PURCHASE);
            }
        });

        // Subscribe button
        bSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBillingFlow(SKU_MONTHLY_RENEWAL);
            }
        });

        // goto Key activation
        bTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen before opening key entry, so leaving key entry does not come
                // back here.
                finish();
                Intent i = new Intent(Billing.this, ActivateKey.class);
                startActivity(i);
            }
        });

        // Setup a listener for updates on purchases
        purchasesUpdatedListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // BillingResult result should be checked. Purchases may be null
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            Log.v(LOG_TAG, "onPurchaseUpdated OK : " + billingResult);
                            // Each purchase in an OK update goes through handlePurchase, so a
                            // result with several items is applied item by item.
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            Log.v(LOG_TAG, "onPurchaseUpdated USER_CANCELLED : " + billingResult);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.v(LOG_TAG, "onPurchaseUpdated ITEM OWNED ALREADY");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            Log.v(LOG_TAG, "onPurchaseUpdated BILLING UNAVAIALBLE");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                            Log.v(LOG_TAG, "onPurchaseUpdated ITEM UNAVAIALBLE");
                        } else {
                            // Every other code is only logged, so the user sees no message and
                            // nothing is retried.
                            Log.v(LOG_TAG, "onPurchaseUpdated ERROR UNKNOWN");
                        }
                    }
                };


        // Shared by every acknowledgement that handlePurchase sends. Results are only logged, so a
        // failed acknowledgement leaves no mark in the app.
        ackPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.v(LOG_TAG, "ackPurchaseResponseListener - Billing ACKNOWLEDGED");
                } else {
                    Log.v(LOG_TAG, "onAckPurchaseResponse : " + billingResult);
                }
            }
        };

        // Build the billing client
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // connect to play store
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup outcome is only logged. launchBillingFlow does not wait for it, so a
                // tap goes straight to querySkuDetailsAsync whatever state the connection is in.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.v(LOG_TAG, "onBilling Setup Finished .. ready to launch Billing flow");
                } else {
                    Log.v(LOG_TAG, "onBilling Setup Finished .. Errors, returning");
                    return;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; a new connection is made only when onCreate runs again.
                Log.v(LOG_TAG, "onBilling Service Disconnected .. TODO: Restart the connection on next request");
            }
        });

        // Set after the connection starts. Purchase results arrive through later callbacks, so the
        // context is in place when checkSKUConfigurePremium needs it.
        thisContext = this;
    }

    /**
     * Works in two steps: it asks Play for the product's details, then opens the purchase screen
     * with the first result inside that async callback. The outcome of the purchase arrives later
     * in purchasesUpdatedListener, not here.
     */
    private void launchBillingFlow(String billingSKU) {
        Log.v(LOG_TAG, "launchBillingFlow : Initiated");
        List<String> skuList = new ArrayList<>();
        skuList.add(billingSKU);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Reference comparison: the one-time and bit SKUs are queried as in-app products and
        // anything else as a subscription, so SKU_MONTHLY_RENEWAL goes to SUBS.
        if (billingSKU == SKU_BIT_PURCHASE || billingSKU == SKU_ONE_TIME_PURCHASE) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        } else {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        }

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // Process the result.
                        if (skuDetailsList == null || skuDetailsList.isEmpty() ) {
                            // A null or empty list shows a toast and stops. Apart from this, the
                            // billingResult code is only logged.
                            Log.e(LOG_TAG, "launchBillingFlow : skuDetailsList is empty !");
                            Toast.makeText(Billing.this, "Purchase Item not found", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.v(LOG_TAG, "launchBillingFlow : onSkuDetailsResponse : " + billingResult);
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            Log.v(LOG_TAG, "launchBillingFlow : About to initiate launchBillingFlow");
                            // The returned code only reports whether the purchase screen opened;
                            // it is logged and not acted on.
                            int responseCode = billingClient.launchBillingFlow(Billing.this, flowParams).getResponseCode();
                            Log.v(LOG_TAG, "launchBillingFlow : responseCode : " + responseCode);
                        }
                    }
                });
    }

    // Acknowledging purchases
    static public void handlePurchase(Purchase purch) {
        Purchase purchase= purch;
        // Anything not fully PURCHASED stops here, so pending purchases are neither acknowledged
        // nor applied.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.v(LOG_TAG, "handlePurchase - PENDING PURCHASE");
            return;
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.v(LOG_TAG, "handlePurchase - UNSPECIFIED STATE ERR1");
            return;
        } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.v(LOG_TAG, "handlePurchase - UNSPECIFIED STATE ERR2");
            return;
        }

        Log.v(LOG_TAG, "handlePurchase - PURCHASED");
        
        // Acknowledgement goes through the static billingClient and listener from onCreate, even
        // when getPurchaseDetails brought the purchase in with its own client. Purchases already
        // acknowledged skip this and go straight to applying their SKUs.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            Log.v(LOG_TAG, "handlePurchase - Billing client Acknowledging purchase");
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchaseResponseListener);
        }

        // Check Purchase list, maybe > 1 is purchased
        ArrayList<String> aL = purchase.getSkus();
        // Only the first two SKUs of a purchase are applied; any further entries are ignored, and
        // an empty list applies nothing.
        if (aL.size() == 0) {
            Log.i(LOG_TAG, "handlePurchase - NOTHING PURCHASED (aL=0)");
            return;         // nothing was purchased
        } else if (aL.size() >= 1) {
            checkSKUConfigurePremium(aL.get(0).toString());
        }
        if (aL.size() >= 2) {
            checkSKUConfigurePremium(aL.get(1).toString());
        }
    }

    /**
     * Applies one SKU. matches takes a regular expression, and since these SKU strings have no
     * special characters it acts as whole-string equality. The one-time product sets the flag and
     * writes the marker file, so it survives a restart. The subscription sets only the in-memory
     * flag, so it must be found again by getPurchaseDetails in each new process. Other SKUs change
     * nothing.
     */
    static public void checkSKUConfigurePremium(String sku) {
        Log.i(LOG_TAG, "checkSKUConfigurePremium : SKU=" + sku);
        if (sku.matches(SKU_ONE_TIME_PURCHASE)) {
            Options.mIsPremium = true;
            Utils.savePrivateFile(thisContext, ActivateKey.premiumFile, "PREMIUM");
        } else if (sku.matches(SKU_MONTHLY_RENEWAL)) {
            Options.mIsPremium = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is ended and the field cleared only when the client is ready; otherwise
        // the field keeps its client.
        if (billingClient!=null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    // Consumes the given purchase
    public static void consumePurchase(Purchase purch) {
        // Consumes the purchase by its token so the item can be bought again. Only success is
        // logged, and the call uses the static billingClient from onCreate.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purch.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.v(LOG_TAG, "handlePurchase - CONSUMED");
                }
            }
        };

        Log.v(LOG_TAG, "handlePurchase - BillingResult OK, Consuming in async");
        billingClient.consumeAsync(consumeParams, listener);
    }


    // Query existing in-app and subscription purchases and apply them
    static public void getPurchaseDetails(Context context) {

        // The builder needs a purchases listener, but this client is only used for queries, so
        // updates to it are ignored.
        PurchasesUpdatedListener purUpdListener =
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    }
                };

        PurchasesResponseListener purRespListener =
                new PurchasesResponseListener()
                {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // Both queries below call this separately, once for in-app items and once
                        // for subscriptions. An OK response with purchases sends each one through
                        // handlePurchase.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (purchases == null || purchases.size() == 0) {
                                Log.v(LOG_TAG, "onQueryPurchasesResponse : Null Purchases " + billingResult);
                                return;
                            }

                            Log.v(LOG_TAG, "onQueryPurchasesResponse OK : " + billingResult);
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }


                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            Log.v(LOG_TAG, "onQueryPurchasesResponse USER_CANCELLED : " + billingResult);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.v(LOG_TAG, "onQueryPurchasesResponse ITEM OWNED ALREADY");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            Log.v(LOG_TAG, "onQueryPurchasesResponse BILLING UNAVAIALBLE");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                            Log.v(LOG_TAG, "onQueryPurchasesResponse ITEM UNAVAIALBLE");
                        } else {
                            Log.v(LOG_TAG, "onPurchaseUpdated  UNKNOWN STATE");
                        }

                    }

                };

        // A new client is built on each call, so owned purchases can be checked without opening
        // this screen.
        final BillingClient bClient = BillingClient.newBuilder(context)
                .setListener(purUpdListener)
                .enablePendingPurchases()
                .build();

        bClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                    // Both queries start only after a successful setup. A failed setup or a
                    // disconnect does nothing, so the premium state stays as it was.
                    bClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purRespListener);
                    bClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, purRespListener);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Stored for checkSKUConfigurePremium. It is assigned before this method returns, while
        // the query results arrive through later callbacks.
        thisContext = context;
    }
}
