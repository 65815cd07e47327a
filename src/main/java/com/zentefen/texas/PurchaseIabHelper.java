/*
 * Connects the game to in-app billing through one shared instance that wraps a ZenteFenIabHelper.
 * setup starts the helper and, when that succeeds, queries the inventory for purchases that were
 * never consumed. A purchase started by buyItem ends in mPurchaseFinishedListener, which stores an
 * encoded purchase string through GameInstance, sends a handler message and posts a notification
 * on the GL thread; the game then calls consumeItem, and mConsumeMultiFinishedListener reports the
 * outcome. mOriginalArray, mSignatureArray and mNotConsumePurchaseOrderList fill up across the
 * inventory and purchase callbacks and are reset only when a consume batch has no failures.
 * PurchaseObserver forwards results from the older billing path as the same kind of handler
 * message.
 */
package com.zentefen.texas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zentefen.ToolBox.R;
import com.zentefen.purchase.ZenteFenBillingService;
import com.zentefen.purchase.ZenteFenPurchaseConsts;
import com.zentefen.purchase.ZenteFenPurchaseObserver;
import com.zentefen.purchaseV3.ZenteFenIabHelper;
import com.zentefen.purchaseV3.ZenteFenIabResult;
import com.zentefen.purchaseV3.ZenteFenInventory;
import com.zentefen.purchaseV3.ZenteFenPurchase;
import com.zentefen.purchaseV3.ZenteFenSkuDetails;
import com.zentefen.texas.Data.ProfileData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseIabHelper {

	private ZenteFenBillingService mBillingService;
	private ZenteFenIabHelper mHelper;
	private PurchaseObserver mPurchaseObserver;
	private Context mContext;
	
	/**
	 * Set to true only when the setup listener reports success. It gates buyItem and the dispose
	 * in release, and it chooses the string format in generateIabPurchase.
	 */
	private boolean isV3Enable = false;
	
	/**
	 * Payload from the most recent buyItem call. When a purchase fails, mPurchaseFinishedListener
	 * reports it in the product id slot of the failure notification.
	 */
	private String mPayLoad = "";
	
	/**
	 * The two arrays grow in step: each generatePurchaseArray call appends one original JSON and
	 * its signature, so index i in one array matches index i in the other.
	 */
	private JSONArray mSignatureArray = new JSONArray();
	private JSONArray mOriginalArray = new JSONArray();
	
	/**
	 * Purchases reported by the inventory query or by a successful buy that are not yet known to
	 * be consumed. It is cleared only after a consume batch in which every item succeeded.
	 */
	private List<ZenteFenPurchase> mNotConsumePurchaseOrderList = new ArrayList<ZenteFenPurchase>();
	
	public int getNotConsumePurchaseOrderListSize()
	{
		return mNotConsumePurchaseOrderList.size();
	}
	
	private static PurchaseIabHelper instance_;
	/**
	 * Gates the private Log helper. Because it is false, those calls print nothing.
	 */
	private static boolean isDebug = false;
	
	/**
	 * Static builder created from the context given to the constructor. It is non-cancelable, so
	 * its dialog closes only through its button.
	 */
	private static AlertDialog.Builder alertDialogBuilder_;
	
    /**
     * Creates the instance lazily on the first call and keeps that first context; contexts passed
     * on later calls are ignored. buyItem casts the kept context to Activity.
     */
    public static PurchaseIabHelper getInstance(Context context)
    {
        if (instance_ == null)
        {
            instance_ = new PurchaseIabHelper(context);
        }

        return instance_;

    }
	
    protected PurchaseIabHelper(Context context)
    {
    	mContext = context;
    	
        alertDialogBuilder_ = new AlertDialog.Builder(context);
        alertDialogBuilder_.setCancelable(false);
    }
    
    public boolean getV3Enable()
    {
    	return isV3Enable;
    }
    
    public ZenteFenIabHelper getIabHelper()
    {
    	return mHelper;
    }
    
    //setup the purchase module
    public void setup() {
    	try {
    		
    		mHelper = new ZenteFenIabHelper(mContext, "");
    	
            mHelper.startSetup(new ZenteFenIabHelper.OnIabSetupFinishedListener() {
	    		
				@Override
				public void onIabSetupFinished(ZenteFenIabResult result) {
					// mHelper is null here when release ran before setup finished, so a late
					// callback is ignored.
					if(mHelper == null) return;
					
					if(result.isSuccess() == false){
						isV3Enable = false;
					}
					else {
						Log(Log.DEBUG,"Setup sucessed");
						checkOldPurchase();
						isV3Enable = true;
					}
				}
			});
    	} catch (IllegalStateException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Requests the owned-purchase inventory; mGotInventoryListener receives the result. An
     * IllegalStateException from the helper is only printed.
     */
    public void checkOldPurchase() {
    	try {
        	if (mHelper != null)
        	{
        		mHelper.flagEndAsync();
        	
        		mHelper.queryInventoryAsync(mGotInventoryListener);
        	}
    	} catch (IllegalStateException e) {
			e.printStackTrace();
		}
			
    }
    
    //buy an item
  	//sku string
  	//mPayLoad string
  	public void buyItem(final String sku, final String mPayLoad) {
  		try {
      		String preItemData = GameInstance.getSharedInstance().loadPurchaseData();
      		
      		//1 check if there is any data stored loacally, if there is, forbid to start buying.
      		if(preItemData == null){
      			if(isV3Enable){
      				//keep this payload for further use if the consume was failed, need to pop up.
      				this.mPayLoad = mPayLoad;
      				
      				mHelper.flagEndAsync();
      				
                  	// The result arrives in mPurchaseFinishedListener. The cast needs the context
                  	// kept by getInstance to be an Activity.
                  	mHelper.launchPurchaseFlow((Activity) mContext, sku, 53551106, mPurchaseFinishedListener, mPayLoad);
      			}
      		}else{
      		
  	    		// The dialog has a single negative button with a null message, so pressing it only
  	    		// dismisses the dialog.
  	    		final AlertDialog alertDialog = alertDialogBuilder_.create();
  	            
  	            alertDialog.setTitle(com.sylelor.android.richtexaspoker.R.string.zentefen_purchase_message_title);
  	        	alertDialog.setMessage(mContext.getString(R.string.zentefen_purchase_has_unfinished));

  	            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(com.sylelor.android.richtexaspoker.R.string.zentefen_game_dialog_confirm),(Message)null);
  	            alertDialog.show();
      		}
  		} catch (IllegalStateException e) {
  			e.printStackTrace();
  		}
  	}
  	
	//consume purchases
	public void consumeItem(String jsonArrayString) {
		
		// Expects a JSON array of [token, sku] pairs. For example, [["t1","s1"],["t2","s2"]]
		// builds two purchases whose other fields are empty. Malformed JSON drops the whole batch,
		// and an empty array makes no helper call.
		try {
			JSONArray jArray = new JSONArray(jsonArrayString);
			
			List<ZenteFenPurchase> purchaseList = new ArrayList<ZenteFenPurchase>();
			
			for(int i=0;i<jArray.length();i++){

				JSONArray purchaseArray = jArray.getJSONArray(i);
				
				ZenteFenPurchase purchase = new ZenteFenPurchase("inapp", "", "");
				
				purchase.setToken(purchaseArray.getString(0));
				purchase.setSku(purchaseArray.getString(1));
				
				purchaseList.add(purchase);
			}
			
			if(purchaseList.size() >0){
				if(mHelper!= null){
					mHelper.flagEndAsync();
					mHelper.consumeAsync(purchaseList, mConsumeMultiFinishedListener);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Consumes one purchase object as a batch of one, reported through the same multi-consume
	 * listener as the string variant.
	 */
	public void consumeItem(ZenteFenPurchase purchase) {
		
		try {
			List<ZenteFenPurchase> purchaseList = new ArrayList<ZenteFenPurchase>();
			
				purchaseList.add(purchase);
				
				if(mHelper!= null){
					mHelper.flagEndAsync();
					mHelper.consumeAsync(purchaseList, mConsumeMultiFinishedListener);
				}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires mHelper to exist, meaning setup has been called. A failed query returns without any
	 * notification, so the game receives nothing in that case.
	 */
	public void requestSku(final List<String> skuList){
		try {
		mHelper.flagEndAsync();
		mHelper.queryInventoryAsync(true, skuList, new ZenteFenIabHelper.QueryInventoryFinishedListener() {
			
			@Override
			public void onQueryInventoryFinished(ZenteFenIabResult result,ZenteFenInventory inventory) {
				if(mHelper== null)return;
				
				if (result.isFailure()) {
					return;
				}

				final JSONArray jArray = new JSONArray();
				
				// One entry is appended per requested sku, in request order, and a sku with no
				// details adds a null entry. For example, requesting [a, b] where only b is known
				// gives [null, {b's details}].
				for(int i=0;i<skuList.size();i++){
					ZenteFenSkuDetails skuDetails = inventory.getSkuDetails(skuList.get(i));
					
					JSONObject jActiveObject = null;
					
					if(skuDetails!= null){
						jActiveObject = new JSONObject();
					
						try {
							jActiveObject.put("productId", skuDetails.getSku());
							jActiveObject.put("currency", skuDetails.getCurrency());
							jActiveObject.put("amountMicro", skuDetails.getAmountMicro());
							jActiveObject.put("price", skuDetails.getPrice());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					jArray.put(jActiveObject);
				}
					// Because every requested sku adds an entry, this check only skips the
					// notification when skuList is empty.
					if(jArray.length()>0)
					{
						GameInstance.getSharedInstance().runOnGLThread(new Runnable() {

							@Override
							public void run() { 
								
								ProfileData.postNotificationMessageWithValue("NotifySkuDetailFinish", jArray.toString());
							}
						});
					}
			}
		});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

    /**
     * Disposes the helper only if setup succeeded. Nulling mHelper makes callbacks that arrive
     * later return early through their null checks.
     */
    public void release() {
    	
    	if(isV3Enable) {
    		if(mHelper!= null) {
	            mHelper.dispose();
	            mHelper = null;
    		}
    	}
    }
    
    /**
     * Appends to the shared arrays and returns [originals, signatures] built from those same
     * arrays, so earlier unconsumed purchases are included. For example, after the inventory
     * reported A and a new buy of B, the result is [[A,B],[sigA,sigB]].
     */
    private JSONArray generatePurchaseArray(ZenteFenPurchase purchase)
    {
    	mOriginalArray.put(purchase.getOriginalJson());
    	mSignatureArray.put(purchase.getSignature());
    	
    	JSONArray purchaesArray = new JSONArray();
    	purchaesArray.put(mOriginalArray);
    	purchaesArray.put(mSignatureArray);
    	
    	return purchaesArray;
    }
    
    /**
     * List form of the method above; it appends every purchase in order before wrapping the shared
     * arrays.
     */
    private JSONArray generatePurchaseArray(List<ZenteFenPurchase> purchaseList)
    {
    	for(int i=0;i<purchaseList.size();i++) {
    		ZenteFenPurchase purchase = purchaseList.get(i);
    		mOriginalArray.put(purchase.getOriginalJson());
    		mSignatureArray.put(purchase.getSignature());
    	}

    	JSONArray purchaesArray = new JSONArray();
    	purchaesArray.put(mOriginalArray);
    	purchaesArray.put(mSignatureArray);
    	
    	return purchaesArray;
    }
    
    /**
     * When isV3Enable is true, the result is only the URL-encoded query part. Otherwise the result
     * needs an "orders" array whose first order has a developerPayload. The result is null when
     * that order or payload is missing, or when the JSON cannot be parsed.
     */
    public String generateIabPurchase(String signedData, String signature) {
        // Data format = 
        // <orderId>?signedData=<signedData>&signature=<signature>
        // where orderId is the developerPayload after its first 'G'
        String purchase = null;
        try {
        	if(!isV3Enable)
        	{
            	JSONObject jObject = new JSONObject(signedData);
            	JSONArray jArray = jObject.optJSONArray("orders");
            	
            	if(jArray.length() > 0){
            	JSONObject order = jArray.optJSONObject(0);
            	
    	       		if (order != null) {
    	
    	                String developerPayload = order.optString("developerPayload", null);
    	                
    	                if(developerPayload != null) {
    	                	// For example, payload "abcG123" gives orderId "123", and a payload
    	                	// with no 'G' is used whole. Because prefixIndex is below the length,
    	                	// the substring cannot go out of range; a trailing 'G' yields an empty
    	                	// orderId.
    	                	int prefixIndex = developerPayload.indexOf('G');
    	                	if(prefixIndex >= 0) {
    		                	try
    		                	{
    		                		developerPayload = developerPayload.substring(prefixIndex + 1);
    		                	}
    		                	catch(IndexOutOfBoundsException e)
    		                	{}
    	                	}
    	                	String orderId = developerPayload;
    	                	purchase = String.format("%s?signedData=%s&signature=%s", orderId, URLEncoder.encode(signedData), URLEncoder.encode(signature));
    	                }
    	       		  }
            	}
        	}
        	else {
	                purchase = String.format("signedData=%s&signature=%s", URLEncoder.encode(signedData), URLEncoder.encode(signature));
        	}
        } catch (JSONException e) {
        }

        return purchase;
    }
    
    /**
     * Records every owned purchase in mNotConsumePurchaseOrderList and the shared arrays. It then
     * posts "iapp_bill_consume " followed by the [originals, signatures] JSON, after which the
     * game can call consumeItem.
     */
    ZenteFenIabHelper.QueryInventoryFinishedListener mGotInventoryListener = new ZenteFenIabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(ZenteFenIabResult result,
        ZenteFenInventory inventory) {

        	if(mHelper== null)return;
        	
            // A failed query is only logged, so old purchases stay unreported until the next
            // checkOldPurchase.
            if(result.isFailure())
            {
            	Log(Log.DEBUG, "failed to query inventory");
            	return;
            }
            
        	if (inventory.getAllPurchases().size()!=0) {
        		
        		final List<ZenteFenPurchase> purchaseList = inventory.getAllPurchases();
        		
        		for (ZenteFenPurchase gp : purchaseList){
        			//keep the record
        			mNotConsumePurchaseOrderList.add(gp);
            	}

        		final JSONArray jAllArray = generatePurchaseArray(purchaseList);
        		
        		GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
		            	ProfileData.postNotificationMessageWithValue("NotifyHaveOldPurchase", "iapp_bill_consume "+jAllArray.toString());
					}
				});
        	}
        	else {
        	    Log(Log.DEBUG, "all consume");
        	}
        }
    };
    
    
    // Callback for when a purchase is finished
    ZenteFenIabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new ZenteFenIabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(ZenteFenIabResult result, final ZenteFenPurchase purchase) {
            // On failure, the handler gets arg1 0 with a text message, and then a failure
            // notification carries [responseCode, mPayLoad]. For example, response 1 sends the
            // cancel string followed by ["1", payload].
            Log(Log.DEBUG, "Purchase finished: " + result + ", purchase: " + purchase);
            
            if(mHelper== null)return;
            
            if (result.isFailure()) {
            	
            	// item unavailable
            	if(result.getResponse() == 4) {
            		GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,mContext.getString(R.string.zentefen_purchase_google_item_unavailable)).sendToTarget();
            	}
            	// user canceled
            	else if(result.getResponse() == 1){
            		GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,mContext.getString(R.string.zentefen_purchase_google_cancel)).sendToTarget();
            	}
            	// billing unavailable
            	else if(result.getResponse() == 3){
            		GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,mContext.getString(R.string.zentefen_purchase_google_unavailable)).sendToTarget();
            	}
            	// item already owned
            	else if(result.getResponse() == 7){
            		GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,mContext.getString(R.string.zentefen_purchase_has_unfinished)).sendToTarget();
            	}
            	// purchase flow canceled by the user
                else if(result.getResponse() == -1005) {
            		GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,mContext.getString(R.string.zentefen_purchase_google_cancel)).sendToTarget();
                    GameInstance.getSharedInstance().runOnGLThread(new Runnable() {

                        @Override
                        public void run() {
                            ProfileData.postNotificationMessage("NotifyGooglePlayBillingResponseResultUserCanceled");
                        }
                    });
            	}
            	else{
            		GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0, result.getMessage()).sendToTarget();
            	}
            	
            	final String responseCode = String.valueOf(result.getResponse());
            	final String productId = mPayLoad;
            	
            	final JSONArray productArray = new JSONArray();
            	productArray.put(responseCode);
            	productArray.put(productId);
            	
        	GameInstance.getSharedInstance().runOnGLThread(new Runnable() {

				@Override
				public void run() {
					ProfileData.postNotificationMessageWithValue("NotifyGooglePlayBillingResponseResultFail", productArray.toString());
				}
			});
                return;
            }
            else{
            	
	            // The encoded string is saved before the game is notified, so buyItem keeps
	            // refusing new purchases until a consume succeeds and clears it.
	            mNotConsumePurchaseOrderList.add(purchase);
	
	            String purchaseStr = generateIabPurchase(purchase.getOriginalJson(), purchase.getSignature());
	
	            // Save if success
	            GameInstance.getSharedInstance().savePurchaseData(purchaseStr);
	
	            final JSONArray jAllArray = generatePurchaseArray(purchase);
	
	            // arg1 is 1 for success and 0 for failure; on success obj is the ZenteFenPurchase
	            // itself, while the older observer path sends the encoded string instead.
	            GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 1, 0, purchase).sendToTarget();
	
	            GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
	
	                @Override
	                public void run() {
	                    // When the purchase version is 100, no notification is posted; the handler
	                    // message above is the only report.
	                    if (GameInstance.getPurchaseVersion() != 100)
	                    {
	                        ProfileData.postNotificationMessageWithValue("NotifyPurchaseFinish", "iapp_bill_consume "+jAllArray.toString());
	                    }
	                }
	            });
            }
        }
    };
    
    
   /**
    * Results are matched to purchases by index. Each success clears the saved purchase data and
    * posts NotifyPurchaseSuccess. Failures are gathered into fresh arrays and reported together.
    * For example, a batch [A ok, B failed] posts one success and NotifyPurchaseFailed with
    * [[B],[sigB]], and it leaves the shared state as it was.
    */
   ZenteFenIabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new ZenteFenIabHelper.OnConsumeMultiFinishedListener() {
		
		@Override
		public void onConsumeMultiFinished(List<ZenteFenPurchase> purchases,List<ZenteFenIabResult> results) {
        	if(mHelper== null)return;
        	
        	final JSONArray jAllArray = new JSONArray();
        	final JSONArray jOriginalArray = new JSONArray();
        	final JSONArray jSignNatureArray = new JSONArray();
        	
			for(int i=0;i<purchases.size();i++){
				
				ZenteFenIabResult result = results.get(i);
				ZenteFenPurchase purchase = purchases.get(i);
				
				//product consume success
				if(result.isSuccess()){
                    // clearing purchase from local
                    GameInstance.getSharedInstance().savePurchaseData(null);
					
                    //consume buy item success
                    GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							ProfileData.postNotificationMessage("NotifyPurchaseSuccess");
						}
					});

				}
				else{//otherwise collect the purchase to report the failure
					
					jOriginalArray.put(purchase.getOriginalJson());
					jSignNatureArray.put(purchase.getSignature());
				}
			}
			
			// Both arrays gain one element per failure, so either length alone would give the same
			// answer. The shared arrays and the list are reset only when nothing failed.
			if(jOriginalArray.length() > 0 && jSignNatureArray.length() > 0){
				
				jAllArray.put(jOriginalArray);
				jAllArray.put(jSignNatureArray);
				
	    		GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
					
					@Override
					public void run() { 
						ProfileData.postNotificationMessageWithValue("NotifyPurchaseFailed", "iapp_bill_consume "+jAllArray.toString());
					}
				});
			}
			else
			{
				mSignatureArray = new JSONArray();
				mOriginalArray = new JSONArray();
				
				mNotConsumePurchaseOrderList.clear();
			}
		}
	};
    
    /**
     * Writes under the tag PurchaseIabHelper, and only when isDebug is true.
     */
    private static void Log(int type, String msg){
    	if(isDebug){
    		Log.println(type, "PurchaseIabHelper", msg);
    	}
    }
    
    /**
     * Adapter for the older billing service. Its callbacks report results through the same
     * PURCHASE_GOOGLE_IAB_RESULT message, with arg1 set to 1 for success and 0 for failure.
     */
    private final class PurchaseObserver extends ZenteFenPurchaseObserver
    {
        
        public PurchaseObserver(Activity activity, Handler handler)
    	{
    		super(activity, handler);
    	}
        
        @Override
    	public void onBillingSupported(boolean supported) {
    		
    	}
        
        @Override
    	public void onPurchaseStateChange(String signedData, String signature)
    	{
            // The encoding follows isV3Enable at the time of the callback. The string is saved
            // before the success message, as on the newer path.
            final String purchase = generateIabPurchase(signedData, signature);
            
            GameInstance.getSharedInstance().savePurchaseData(purchase);
            
            GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 1, 0, purchase).sendToTarget();
    	}
        
        @Override
        public void onPurchaseStateChange(ZenteFenPurchaseConsts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            
        }
    	
        @Override
    	public void onRequestPurchaseResponse(ZenteFenBillingService.RequestPurchase request, ZenteFenPurchaseConsts.ResponseCode responseCode)
    	{
            // RESULT_OK sends nothing, because success is reported later by onPurchaseStateChange.
            // Any code not listed sends the enum constant's name as the message.
            switch (responseCode) {
            case RESULT_OK:
                break;
            case RESULT_USER_CANCELED:
                GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,PurchaseIabHelper.this.mContext.getString(R.string.zentefen_purchase_google_cancel)).sendToTarget();
                break;
            case RESULT_BILLING_UNAVAILABLE:
            case RESULT_SERVICE_UNAVAILABLE:
                GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,PurchaseIabHelper.this.mContext.getString(R.string.zentefen_purchase_google_unavailable)).sendToTarget();
                break;
            case RESULT_ITEM_UNAVAILABLE:
                GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,PurchaseIabHelper.this.mContext.getString(R.string.zentefen_purchase_google_item_unavailable)).sendToTarget();
                break;
            default:
                GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.ZenteFenMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), 0, 0,responseCode.name()).sendToTarget();
                break;
            }
    	}
        
        @Override
    	public void onRestoreTransactionsResponse(ZenteFenBillingService.RestoreTransactions request, ZenteFenPurchaseConsts.ResponseCode responseCode) {
    		
    	}
    }
    
}
