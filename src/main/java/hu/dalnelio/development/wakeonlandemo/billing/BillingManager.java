/*
 * Wraps the in-app billing AIDL service for a single in-app product, SKU. bindService connects
 * asynchronously, and onServiceConnected stores the service stub. It then runs queryAvailableItems
 * and queryPurchasedItems only for listeners already set, so listeners must be set before binding.
 * purchaseItem and consumePurchase call the stored stub directly and need a connection first. A
 * purchase's result comes back through the activity, which must forward its onActivityResult here;
 * unbindService releases the connection.
 */
package hu.dalnelio.development.wakeonlandemo.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

    /**
     * Values the service returns under "RESPONSE_CODE"; getResultMessage turns them into text.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static boolean isRemoveAdsPurchased = false;

    public interface AvailableItemListener {
        void onItemDetails(String title, String description, String price);
    }

    public interface PurchaseListener {
        void onPurchased();
        void onError();
    }

    public interface PurchasedItemListener {
        void onRemoveAdsPurchaseChecked(boolean isPurchaser);
    }

    /**
     * Used only by consumePurchase, while purchases and queries use SKU.
     */
    private static final String TEST_SKU = "android.test.purchased";
    private static final String SKU = "remove_ads";
    /**
     * Ties the purchase flow started in purchaseItem to the result checked in onActivityResult;
     * results with other request codes are ignored.
     */
    private static final int REQUEST_CODE = 9;

    private Activity mActivity;

    private boolean mIsConnected;
    private IInAppBillingService mIInAppBillingService;
    private ServiceConnection mServiceConnection;

    private AvailableItemListener mAvailableItemListener;
    private PurchaseListener mPurchaseListener;
    private PurchasedItemListener mPurchasedItemListener;

    public BillingManager(Activity activity) {
        mActivity = activity;
        init();
    }

    /**
     * Creates the connection callbacks once per manager. The queries run inside
     * onServiceConnected, so they re-run whenever the system reconnects the service.
     */
    private void init() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("Billing***", "service connected");
                mIsConnected = true;
                mIInAppBillingService = IInAppBillingService.Stub.asInterface(service);

                if (mAvailableItemListener != null) {
                    queryAvailableItems();
                }

                if (mPurchasedItemListener != null) {
                    queryPurchasedItems();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("Billing***", "service disconnected");
                // Clearing the stub means any later call needs a new connection first.
                mIsConnected = false;
                mIInAppBillingService = null;
            }
        };
    }

    public void setAvailableItemListener(AvailableItemListener availableItemListener) {
        mAvailableItemListener = availableItemListener;
    }

    public void setPurchaseListener(PurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;
    }

    public void setPurchasedItemListener(PurchasedItemListener purchasedItemListener) {
        mPurchasedItemListener = purchasedItemListener;
    }

    public void bindService() {
        Log.d("Billing***", "binding service");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService requires on current Android
        // versions.
        serviceIntent.setPackage("com.android.vending");
        // The boolean is only logged; when binding fails the callbacks never fire, so neither
        // query runs and no listener is called.
        boolean bind = mActivity.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (bind)
            Log.d("Billing***", "successfully bound to the service");
        else
            Log.d("Billing***", "failed to bind");

    }

    public void unbindService() {
        Log.d("Billing***", "unbinding service");
        // Unbinds only if a connection was ever established; the connection object is dropped
        // afterwards.
        if (mIInAppBillingService != null) {
            mActivity.unbindService(mServiceConnection);
            mIsConnected = false;
            mIInAppBillingService = null;
            mServiceConnection = null;
        }
    }

    /**
     * Only a RESULT_OK result whose purchase data parses as JSON triggers onPurchased. Cancelled
     * or failed results reach no listener, and onError is not called from this method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject json = new JSONObject(purchaseData);
                    String itemId = json.getString("productId");

                    if (mPurchaseListener != null) {
                        mPurchaseListener.onPurchased();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void purchaseItem() {
        try {
            // Uses billing API version 3 and type "inapp"; the last argument is the developer
            // payload passed to the service.
            Bundle buyIntentBundle = mIInAppBillingService.getBuyIntent(3, mActivity.getPackageName(), SKU, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

            logResult(responseCode);

            if (responseCode == BILLING_RESPONSE_RESULT_OK) {

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    // Starts the purchase UI; its result arrives in the activity's
                    // onActivityResult with REQUEST_CODE.
                    mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, null, 0, 0, 0);
                }
            } else {
                // Non-OK codes are toasted, e.g. 7 shows "Failure to purchase since item is
                // already owned".
                toastResult(responseCode);
            }

        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests details for SKU only and reports each returned entry to the listener, with price as
     * the display string from the service. It is reached only from onServiceConnected when
     * mAvailableItemListener is set.
     */
    private void queryAvailableItems() {

        Log.d("Billing***", "querying available items");
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(SKU);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = mIInAppBillingService.getSkuDetails(3, mActivity.getPackageName(), "inapp", querySkus);
            int responseCode = skuDetails.getInt("RESPONSE_CODE");

            logResult(responseCode);

            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                for (String res : responseList) {
                    JSONObject jObj = new JSONObject(res);
                    String itemId = jObj.getString("productId");
                    String price = jObj.getString("price");
                    String title = jObj.getString("title");
                    String description = jObj.getString("description");

                    mAvailableItemListener.onItemDetails(title, description, price);
                }
            }

        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryPurchasedItems() {

        Log.d("Billing***", "querying purchased items");
        try {
            // A null continuation token asks for the first page of owned in-app items.
            Bundle ownedItems = mIInAppBillingService.getPurchases(3, mActivity.getPackageName(), "inapp", null);
            int responseCode = ownedItems.getInt("RESPONSE_CODE");

            logResult(responseCode);

            if (responseCode == BILLING_RESPONSE_RESULT_OK) {

                ArrayList<String> itemIds = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDatas = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                boolean isPurchasedItem = false;
                // Stops at the first owned item whose id equals SKU. The listener gets false when
                // none matches, including an empty list, and is not called at all when the
                // response code is not OK.
                for (int i = 0; i < purchaseDatas.size(); i++) {
                    String purchaseData = purchaseDatas.get(i);
                    String signature = signatures.get(i);
                    String itemId = itemIds.get(i);
                    JSONObject json = new JSONObject(purchaseData);
                    String purchaseToken = json.getString("purchaseToken");

                    if (itemId.equals(SKU)) {
                        isPurchasedItem = true;
                        break;
                    }
                }
                mPurchasedItemListener.onRemoveAdsPurchaseChecked(isPurchasedItem);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void consumePurchase() {
        Log.d("Billing***", "consuming purchase");

        try {
            // The purchase token is built from the package name and TEST_SKU, so this consumes
            // only the test product.
            int result = mIInAppBillingService.consumePurchase(3, mActivity.getPackageName(), "inapp:" + mActivity.getPackageName() + ":" + TEST_SKU);
            logResult(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private void logResult(int result) {
        Log.d("Billing***", getResultMessage(result));
    }

    private void toastResult(int result) {
        String resultMessage = getResultMessage(result);
        Toast.makeText(mActivity, resultMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unknown codes map to "", so logResult and toastResult then show an empty message.
     */
    private String getResultMessage(int result) {
        switch (result) {
            case BILLING_RESPONSE_RESULT_OK:
                return "Success";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "User pressed back or canceled a dialog";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
                return "Network connection is down";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing API version is not supported for the type requested";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return "Invalid arguments provided to the API. This error can also indicate that the application was " +
                        "not correctly signed or properly set up for In-app Billing in Google Play, or does not have " +
                        "the necessary permissions in its manifest";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "Fatal error during the API action";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned";
            default:
                return "";
        }
    }
}
