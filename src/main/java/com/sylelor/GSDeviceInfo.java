/*
 * Gathers device, locale, install-source and identity values through static methods that read the
 * shared game instance's context or activity, and keeps a few results in static fields between
 * calls. init should run first: it loads stored device and account data, resets a stored
 * identifier that matches one fixed value, and records whether a light sensor exists, which
 * getIsEmulator later reads. getUUID derives and caches an identifier in preferences named after
 * the package, and getUUIDType reports how it was derived. The push token and notify ID arrive
 * through fetchFCMPushNotifyToken and setNotifyID and are read back through private getters.
 */
package com.sylelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zentefen.ToolBox.Base64Coder;
import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.ZenteFenInstallReferrer;
import com.zentefen.ToolBox.R;
import com.google.WebViewVersionChecker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GSDeviceInfo {
	/**
	 * Filled asynchronously by the success callback in fetchFCMPushNotifyToken, and stays empty
	 * until that callback fires.
	 */
	private static String sNNotifyToken = "";
	private static String sNotifyID = "";
	/**
	 * Cache for getUUID, where empty means not yet derived; init clears it so that the next
	 * getUUID call derives the value again.
	 */
	private static String sUUID = "";
	/**
	 * Null until getUUID derives an identifier or getUUIDType reads the stored value; derivation
	 * sets it to "MAC" or "RND".
	 */
	private static String sUUIDType;
	/**
	 * Set only by init, and left false if the sensor lookup throws, so getIsEmulator reports true
	 * before init runs or after that lookup fails.
	 */
	private static boolean shaveLightSensor = false;

	/**
	 * Preference key for the stored identifier, which getUUID decodes with the URL-safe Base64
	 * mapping.
	 */
	public static final String SP_KEY_UUID = "u";
	public static final String SP_KEY_UUID_TYPE = "uuidType";

	/**
	 * Needs a live game instance, because every step goes through its activity or context; a
	 * failure in the sensor check is swallowed.
	 */
	public static void init() {
		GSAccount.loadDeviceAndAccountInfo();

		// When the current identifier equals this fixed value, the stored one is blanked and the
		// cache cleared, so the next getUUID call derives a new value, and the device and account
		// load then runs a second time.
		if (getUUID().equalsIgnoreCase("0f607264-fc63-38a9-ab9e-13c65db7cd3c")) {
			getSharedPreferences().edit().putString(SP_KEY_UUID, "").commit();

			// Mark update.
			sUUID = "";
			GSAccount.loadDeviceAndAccountInfo();

			// new Handler() binds to the calling thread's looper, so init must run on a thread
			// that has one; half a second later a flag is written into the separate
			// Cocos2dxPrefsFile preferences.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SharedPreferences prefs = GSGameInstance.getSharedInstance().getActivity()
							.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("AndroidFakeMacAddress", 1);
					editor.apply();
				}
			}, 500);
		}

		try {
			SensorManager sensorManager = (SensorManager) GSGameInstance.getSharedInstance().getActivity()
					.getSystemService(Context.SENSOR_SERVICE);
			// A device that reports a default light sensor counts as real hardware for
			// getIsEmulator.
			if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
				shaveLightSensor = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the preferences file named after the package name that getContainerBundleID returns.
	 */
	public static SharedPreferences getSharedPreferences() {
		return GSGameInstance.getSharedInstance().getContext()
				.getSharedPreferences(getContainerBundleID(), Context.MODE_PRIVATE);
	}

	// C++ 介面
	private static void needUpdateGame(Object object) {
		try {
			// Expects a String array of at least three entries; a shorter array or another type
			// throws and no dialog is shown.
			String[] array = (String[]) object;
			final String message = array[0];
			final String apkUrl = array[1];
			final String teachUrl = array[2];

			// Dialog creation is posted to the UI thread through the game instance instead of
			// running on the caller's thread, and the three values are captured as finals for the
			// Runnable.
			GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					GSUpdateAPK.showNeedUpdateDialog(message, apkUrl, teachUrl,
							GSGameInstance.getSharedInstance().getContext());
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the language value unchanged unless it contains "zh"; then it becomes "zh_CN" when
	 * CN appears in it or is the locale country, and "zh_TW" otherwise. For example, zh with
	 * country HK yields "zh_TW", while "en" stays "en".
	 */
	private static String getCountry() {
		String result = "";
		String countryCodeDefault = "CN";
		try {
			// On N and later getLanguage returns only the code, e.g. "zh", so the country comes
			// from getCountryCode; below N it returns e.g. "zh_CN".
			result = getLanguage();
			if (result.indexOf("zh") >= 0) {
				String countryCodeOfChinese;
				if (result.indexOf("CN") >= 0 || getCountryCode().equals("CN")) {
					countryCodeOfChinese = countryCodeDefault;
				} else {
					countryCodeOfChinese = "TW"; // 香港用戶也用這態 怪怪的
				}
				result = "zh_" + countryCodeOfChinese;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Uses the first entry of the system locale list on N and later, and the single legacy locale
	 * before that; any failure yields an empty string.
	 */
	private static String getLanguage() {
		String result = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				result = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
			} else {
				result = Resources.getSystem().getConfiguration().locale.toString();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Splits on version the same way as getLanguage and returns the country part, or empty on
	 * failure.
	 */
	private static String getCountryCode() {
		String result = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				result = Resources.getSystem().getConfiguration().getLocales().get(0).getCountry();
			} else {
				result = Resources.getSystem().getConfiguration().locale.getCountry();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads versionName from the app's own PackageInfo, and returns empty if the lookup throws.
	 */
	public static String getGameVersion() {
		String result = "";
		try {
			Context context = GSGameInstance.getSharedInstance().getContext();
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			result = info.versionName;
		} catch (Exception e) {
		}
		return result;
	}

	// 展現在外界上的bundle id, 在分身遊戲上面其值與getGameBundleID
	// 一樣, 髒, 子孫自行修.
	public static String getBundleID() {
		return getGameBundleID();
	}

	// 真實遊戲上的bundle id, 在分身遊戲上面其與getGameBundleID不同, 髒, 子孫自行修.
	public static String getContainerBundleID() {
		// Package name of the running app, which also names the preferences file; empty if the
		// context is unavailable.
		String result = "";
		try {
			Context context = GSGameInstance.getSharedInstance().getContext();
			result = context.getPackageName();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the cached value when it is non-empty; otherwise it decodes the stored value or
	 * derives a new one.
	 */
	public static String getUUID() {
		if (sUUID.length() > 0) {
			return sUUID;
		}

		try {
			SharedPreferences sharedPreferences = getSharedPreferences();
			// just a little enc.
			String uuid = sharedPreferences.getString(SP_KEY_UUID, null);

			// First time.
			if (uuid == null || uuid.length()==0) {
				// A new identifier is a name-based (MD5, version 3) UUID of the Wi-Fi MAC, or of a
				// random UUID when no MAC is available, so the same MAC always yields the same
				// identifier.
				String macAddress = getMacAddress();
				if (macAddress != null && macAddress.length() > 0) { // MAC 地址式 id
					sUUIDType = "MAC";
				} else { // 隨機uuid
					macAddress = UUID.randomUUID().toString();
					sUUIDType = "RND";
				}
				sUUID = UUID.nameUUIDFromBytes(macAddress.getBytes()).toString();

				sharedPreferences.edit().putString(GSDeviceInfo.SP_KEY_UUID_TYPE, sUUIDType).commit();
			} else { // From local storage.
				// Decodes with the URL-safe alphabet and resets the mapping flag right after,
				// because the flag is static state of the coder that other callers also see.
				Base64Coder.setMapType(true); // 使用url safe的mapping
				sUUID = Base64Coder.decodeString(uuid);
				Base64Coder.setMapType(false); // 回復原設置

				// A decoded value holding anything other than letters, digits and hyphens counts
				// as corrupt, so the stored value is blanked and a new identifier is derived as on
				// first run.
				Pattern p = Pattern.compile("[^-A-Za-z0-9]");
				Matcher m = p.matcher(sUUID);

				// Invalid uuid, remake it.
				if (m.find()) {
					sharedPreferences.edit().putString(SP_KEY_UUID, "").apply();

					String macAddress = getMacAddress();
					if (macAddress != null && macAddress.length() > 0) {
						sUUIDType = "MAC";
					} else // 隨機uuid
					{
						macAddress = UUID.randomUUID().toString();
						sUUIDType = "RND";
					}
					sharedPreferences.edit().putString(SP_KEY_UUID_TYPE, sUUIDType).commit();
					sUUID = UUID.nameUUIDFromBytes(macAddress.getBytes()).toString();
				}
			}
		} catch (Exception e) {
		}
		// On any exception the result is whatever sUUID held, possibly empty; an empty value is
		// not treated as cached, so the next call tries again.
		return sUUID;
	}

	/**
	 * Caches the type after the first read; a missing stored value yields an empty string, which
	 * is then cached because it is non-null.
	 */
	public static String getUUIDType(){
		if (sUUIDType != null)
			return sUUIDType;

		SharedPreferences sharedPreferences = getSharedPreferences();
		sUUIDType = sharedPreferences.getString(SP_KEY_UUID_TYPE, "");

		return sUUIDType;
	}

	/**
	 * Falls back to getUUID when reading the Wi-Fi MAC throws, for example on a null address;
	 * otherwise it returns a name-based UUID of that MAC that does not depend on the stored
	 * identifier.
	 */
	public static String getAnotherUUID() {
		String result = getUUID();
		try {
			String macAddress = CodeUtility.getWifiMacAddress();
			result = UUID.nameUUIDFromBytes(macAddress.getBytes()).toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads Build.SERIAL by reflection and hashes its lower-cased form into a name-based UUID;
	 * returns empty on any failure, including a missing field.
	 */
	public static String getSerialID() {
		String result = "";
		try {
			String serialID = Build.class.getField("SERIAL").get(null).toString();
			result = UUID.nameUUIDFromBytes(serialID.toLowerCase(Locale.US).getBytes()).toString();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Defaults to AndroidPhone, including when the pad check throws.
	 */
	public static String getDevice() {
		String result = "AndroidPhone";
		try {
			if (CodeUtility.isPad(GSGameInstance.getSharedInstance().getContext())) {
				result = "AndroidPad";
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static String getDeviceVersion() {
		String result = "";
		try {
			result = Build.VERSION.RELEASE;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Joins manufacturer, model and release with spaces and URL-encodes the result, so "Acme X1 9"
	 * becomes "Acme+X1+9".
	 */
	public static String getDeviceName() {
		String result = "";
		try {
			result = URLEncoder.encode(String.format("%s %s %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE),
					"UTF-8");
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns at once; the token field is set later and only on success, so a failure leaves it
	 * unchanged.
	 */
	public static void fetchFCMPushNotifyToken() {
		try {
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
						@Override
						public void onSuccess(InstanceIdResult instanceIdResult) {
							sNNotifyToken = instanceIdResult.getToken();
						}
					});
		} catch (Exception e) {
		}
	}

	private static String getPushNotifyToken() {
	    return sNNotifyToken;
	}

	/**
	 * Value of the "enc" key in the install referrer map: null if the key is absent, empty if the
	 * lookup throws.
	 */
	private static String getEncToken() {
		String result = "";
		try {
            HashMap<String, String> referrerValues = ZenteFenInstallReferrer.getInstallReferrerValues(GSGameInstance.getSharedInstance().getContext());
            result = referrerValues.get("enc");
		} catch (Exception e) {
		}
	    return result;
	}

	public static void setNotifyID(String notifyID) {
		sNotifyID = notifyID;
	}

	private static String getNotifyID() {
	    return sNotifyID;
	}

	/**
	 * True as soon as any network reports connected or connecting; false otherwise, or if the
	 * enumeration throws.
	 */
	private static boolean checkInternetConnection() {
		ConnectivityManager connectivityManager = (ConnectivityManager) GSGameInstance.getSharedInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
				if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean getIsDownloadFromGooglePlay() {
		boolean result = false;
		try {
			result = GSUpdateAPK.checkIsDownloadFromGooglePlay(GSGameInstance.getSharedInstance().getContext());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads integer metadata from the manifest and is true only when it equals 1; a missing key
	 * reads as 0.
	 */
	public static boolean getEncIsDownloadFormSylelor() {
		Boolean result = false;
	    try {
	    	Context context = GSGameInstance.getSharedInstance().getContext();
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle aBundle = ai.metaData;
	        String metaResult = Integer.toString(aBundle.getInt("IsAPKDownloadFromSylelorEnc"));
	        if( metaResult != null && metaResult.compareTo("1")==0)
	        	result = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }

	    return result;
	}
	
	/**
	 * Returns the raw integer metadata, or 0 when the key is absent.
	 */
	public static int getEncIsDownloadFromThirdStore() {
		int result = 0;
	    try {
            Context context = GSGameInstance.getSharedInstance().getContext();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            result = aBundle.getInt("IsThirdStore");
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }

	    return result;
	}

	// Functions we dont use anymore.
	private static String getIMEI() {
		return "";
	}

	/**
	 * Secure Android ID string from the settings provider; empty on failure.
	 */
	public static String getAndroidID() {
		String result = "";
		try {
			result = Settings.Secure.getString(GSGameInstance.getSharedInstance().getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return result;
	}


	/**
	 * The address starts empty when there is no Wi-Fi service, becomes null when reading the
	 * connection info throws, and otherwise holds the reported address.
	 */
	private static String getMacAddress() {
		String result = "";

		try {
			WifiManager wifiManager = (WifiManager) GSGameInstance.getSharedInstance().getContext().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String macAddress = "";
			if (wifiManager != null) {
				macAddress = null;
				try {
					macAddress = wifiManager.getConnectionInfo().getMacAddress();
				} catch (Exception ex) {
				}
			}

			try {
				// 系統不給 mac 時會傳回固定值 02:00:00:00:00:00.
				if (macAddress != null && macAddress.equals("02:00:00:00:00:00")) {
					// 拿到系統固定 mac address 時, 嘗試從 HandWare 或 kernel 讀取
					String advancedMacAddress = CodeUtility.getWifiMacAddress();
					// If the fallback read finds nothing, the method returns the empty string
					// instead of the placeholder address.
					if (advancedMacAddress == null)
					{
						return result;
					}
					macAddress = advancedMacAddress;
				}
			} catch (Exception ex) {
			}

			// Any address other than the placeholder passes through as reported and can be null;
			// getUUID treats null and empty alike.
			result = macAddress;
		} catch (Exception e) {
			// 出錯的情形下, 傳回空值. 幾乎也後不可能
		}

		return result;
	}

	/**
	 * Whole hours of the default zone's raw offset, ignoring daylight saving. TimeUnit truncates
	 * toward zero, so +5:30 yields "5" and -3:30 yields "-3".
	 */
	private static String getTimeZoneRawZone() {
		String result = "";
		TimeZone timeZone = TimeZone.getDefault();
		int rawOffsetMillis = timeZone.getRawOffset();
		result = String.valueOf(TimeUnit.HOURS.convert(rawOffsetMillis, TimeUnit.MILLISECONDS));
		return result;
	}

	/**
	 * SIM operator code (MCC plus MNC), or empty when there is no telephony service or the value
	 * is null.
	 */
	private static String getSimOperator() {
		String result = "";
		try {
			TelephonyManager manager = (TelephonyManager) GSGameInstance.getSharedInstance().getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String carrier = manager != null ? manager.getSimOperator() : "";
			if (carrier != null)
				result = carrier;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reports an emulator when init found no light sensor, or when init has not run.
	 */
	public static boolean getIsEmulator() {
		return !shaveLightSensor;
	}

	/**
	 * Serialises the install referrer map as a JSON object string; empty on failure.
	 */
	public static String getInstallReferrerJson() {
	    String result = "";
		try {
			HashMap<String, String> dict = ZenteFenInstallReferrer.getInstallReferrerValues(GSGameInstance.getSharedInstance().getContext());
			JSONObject json = new JSONObject(dict);
			result = json.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Shows a non-cancelable dialog only when the WebView checker reports a problem. The positive
	 * label depends on whether a Play Store is present, but both labels run the same update call,
	 * and the negative button only dismisses. The dialog is shown directly, so the caller must be
	 * on the UI thread.
	 */
	public static void chectWebViewInfo()
	{
		final Context context = GSGameInstance.getSharedInstance().getContext();
		if (WebViewVersionChecker.currentWebViewHasCTProblem()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder
					.setMessage(context.getString(R.string.zentefen_game_update_android_system_webview))
					.setCancelable(false)
					.setPositiveButton(
							WebViewVersionChecker.hasPlayStore(context) ? context.getString(R.string.zentefen_game_update_android_system_webview_google_play) : context.getString(R.string.zentefen_game_update_android_system_webview_manually),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									WebViewVersionChecker.invokePlayStoreToUpdateWebView(context);
								}
							})
					.setNegativeButton(context.getString(R.string.zentefen_game_update_android_system_webview_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Builds one character per requested package, in request order: 1 if installed, 0 if not. For
	 * example, three names where only the second is installed yield "010", and an empty array
	 * yields "". A non-String-array argument throws to the caller.
	 */
	private static String getInstalledGamesfaGames(Object object) {
		String result = "";
			
		String[] packageNames = (String[]) object;
		List<String> pkgNamesList = Arrays.asList(packageNames);		
		
		PackageManager manager = GSGameInstance.getSharedInstance().getContext().getPackageManager();
		List<ApplicationInfo> packages = manager.getInstalledApplications(PackageManager.GET_META_DATA);
		for(int i=0; i<pkgNamesList.size(); i++) {
			String packageName = String.valueOf(pkgNamesList.get(i));
			 
			Boolean found = false;
			for (ApplicationInfo packageInfo : packages) {
	            if(packageName.equals(packageInfo.packageName)) {
	                found = true;
	            }
			}
			result+= found?"1":"0";
		}
		return result;
	}
	
	/**
	 * Forwards to the native implementation.
	 */
	public static int getIsContainer() {
		return getNativeIsContainer();
	}

	public static int getGameNumber() {
		return getNativeGameNumber();
	}

	/**
	 * Portrait locks the screen to portrait; otherwise the screen follows the sensor in either
	 * landscape direction.
	 */
	public static void setOrientation(boolean isPortrait) {
		GSGameInstance.getSharedInstance().getActivity().setRequestedOrientation(isPortrait
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	/**
	 * Implemented in the native library; getBundleID forwards to it.
	 */
	native public static String getGameBundleID();
	native private static int getNativeIsContainer();
	native private static int getNativeGameNumber();
	native public static void clearNotifyID();
}
