/*
 * Shows the pro-upgrade dialog, switching among a wait screen, a buy screen, a purchase-restored
 * screen and an error screen. On creation it shows the wait screen, takes the BillingManager from
 * the host activity and queries existing purchases. A found purchase stores is_pro, sets
 * MainActivity.isPro and shows the restored screen. If there is no purchase, an in-app SKU details
 * query runs and its first entry fills the buy screen. Any non-OK response or an empty SKU list
 * ends on the error screen, and the buttons then start the purchase flow, report a restore to the
 * listener, or close the dialog.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gmail.bigmeapps.feedinganddiapers.billing.BillingManager;
import com.gmail.bigmeapps.feedinganddiapers.billing.BillingProvider;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;

import java.util.List;

public class ProVersionDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private BillingProvider mBillingProvider;
    /**
     * Set only through newInstance.
     */
    private ProVersionDialogListener mListener; // for purchase restored callback

    private View mLoadingView;
    private View mMainBuyView;
    private TextView mPriceTv, mBuyTitleTv, mBuyDescriptionTv;
    private View mPurchaseRestoredView;
    private View mErrorView;

    /**
     * Both stay null until SKU details arrive; the buy button passes them to startPurchaseFlow.
     */
    private String skuId;    // sku id
    private String billingType;

    public static ProVersionDialogFragment newInstance(final ProVersionDialogListener listener) {
        ProVersionDialogFragment dialogFragment = new ProVersionDialogFragment();
        dialogFragment.mListener = listener;
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container for the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pro_version, null);

        // interact with error message
        mErrorView = view.findViewById(R.id.error_layout);
        AppCompatButton errOkBtn = (AppCompatButton) view.findViewById(R.id.error_ok_button);
        errOkBtn.setOnClickListener(this);

        // interact with main view screen
        mMainBuyView = view.findViewById(R.id.main_buy_view);
        mPriceTv = (TextView) view.findViewById(R.id.price_tv);
        mBuyTitleTv = (TextView) view.findViewById(R.id.buy_title_tv);
        mBuyDescriptionTv = (TextView) view.findViewById(R.id.buy_description_tv);
        AppCompatButton doBuyOkBtn = (AppCompatButton) view.findViewById(R.id.buy_button);
        doBuyOkBtn.setOnClickListener(this);
        AppCompatButton cancelBtn = (AppCompatButton) view.findViewById(R.id.cancel_buy_button);
        cancelBtn.setOnClickListener(this);

        // interact with purchase restored screen
        mPurchaseRestoredView = view.findViewById(R.id.purchase_restored_layout);
        AppCompatButton restoreOkBtn = (AppCompatButton) view.findViewById(R.id.purchase_restored_ok_button);
        restoreOkBtn.setOnClickListener(this);

        // loading view to make user wait for loading data to the views
        mLoadingView = view.findViewById(R.id.screen_wait);

        // set wait screen
        setWaitScreen();

        // BillingProvider attached to this fragment(activity)
        mBillingProvider = (BillingProvider) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The purchase query starts before the dialog is created; its callbacks update the views
        // already held in fields, and the cast above requires the host activity to implement
        // BillingProvider.
        handleManagerAndUiReady();
        return builder.create();
    }

    /**
     * The error view is not touched here, so its starting visibility comes from the layout.
     */
    private void setWaitScreen() {
        mLoadingView.setVisibility(View.VISIBLE);
        mMainBuyView.setVisibility(View.GONE);
        mPurchaseRestoredView.setVisibility(View.GONE);
    }

    /**
     * Only hides the loading view and shows one screen; the other screens keep the visibility
     * setWaitScreen gave them.
     */
    private void setMainBuyScreen() {
        mLoadingView.setVisibility(View.GONE);
        mMainBuyView.setVisibility(View.VISIBLE);
    }

    private void setMainRestoredScreen() {
        mLoadingView.setVisibility(View.GONE);
        mPurchaseRestoredView.setVisibility(View.VISIBLE);
    }

    private void handleManagerAndUiReady() {
        // start querying purchases to check if is purchased
        BillingManager.QueryPurchaseListener listener = new BillingManager.QueryPurchaseListener() {
            @Override
            public void onQueryPurchasesFinished(boolean isPurchased, int responseCode) {
                // A non-OK purchase query goes straight to the error screen without querying SKU
                // details.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // purchase found
                    if (isPurchased) {
                        // set pro
                        PersistentStorage persistentStorage = PersistentStorage.getInstance(getContext());
                        // The pro flag is written both to storage and to the static MainActivity
                        // field, so the saved state and the running app both see it.
                        persistentStorage.addBooleanProperty("is_pro", true);
                        MainActivity.isPro = true;
                        // purchase restored screen
                        setMainRestoredScreen();
                        // else there is no purchase
                    } else {
                        // as there is no purchase, query for details
                        SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                // A null list or a non-OK code is an error. With several SKUs only
                                // the first is offered, so a list of two fills the screen from
                                // index 0.
                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                    // check
                                    if (skuDetailsList.size() > 0) {
                                        // update main screen with sku details
                                        SkuDetails skuDetails = skuDetailsList.get(0);
                                        skuId = skuDetails.getSku();
                                        billingType = skuDetails.getType();
                                        mBuyTitleTv.setText(skuDetails.getTitle());
                                        mBuyDescriptionTv.setText(skuDetails.getDescription());
                                        mPriceTv.setText(skuDetails.getPrice());
                                        // load buy screen
                                        setMainBuyScreen();
                                    } else {
                                        displayAnErrorIfNeeded();
                                    }
                                } else {
                                    displayAnErrorIfNeeded();
                                }
                            }
                        };
                        // qet SkuDetails for Query ( in-app type, inapp skus list )
                        List<String> skuList = mBillingProvider.getBillingManager().getSkus(BillingClient.SkuType.INAPP);
                        // Details are requested for every in-app SKU the BillingManager reports.
                        mBillingProvider.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, skuDetailsListener);
                    }
                } else {
                    displayAnErrorIfNeeded();
                }
            }
        };
        // query for inapp purchases
        mBillingProvider.getBillingManager().queryPurchases(listener);
    }

    private void displayAnErrorIfNeeded() {
        // Callbacks can arrive after the host activity is gone or finishing; the error is then
        // dropped without touching any views.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_button:
                // Once the purchase flow starts, the dialog is dismissed. The other buttons use
                // cancel, which also fires any cancel listener before closing.
                mBillingProvider.getBillingManager().startPurchaseFlow(skuId, billingType);
                getDialog().dismiss();
                break;
            case R.id.cancel_buy_button:
                getDialog().cancel();
                break;
            case R.id.purchase_restored_ok_button:
                // The listener hears about the restore before the dialog closes.
                mListener.onPurchaseRestored();
                getDialog().cancel();
                break;
            case R.id.error_ok_button:
                getDialog().cancel();
                break;
        }
    }

    /**
     * Implemented by whoever opens the dialog, so it can refresh its own UI after a restore.
     */
    interface ProVersionDialogListener {
        // update some UI stuff after purchase was restored
        void onPurchaseRestored();
    }
}
