/*
 * Holds the process-wide state that the Java side of a Cocos2d-x game shares with its native code.
 * A lazily created singleton owns a Handler that passes messages to a processor set from outside,
 * plus a background HTTP HandlerThread. setApplicationContext must run before anything that reads
 * preferences, because the preferences file is named after the package. That call loads or creates
 * a per-install device id and decrypts the remembered account and password with a key derived from
 * that id. Credentials and purchase data are kept AES-encrypted in SharedPreferences; the rest are
 * static helpers for validation, URL decoding, help-page extraction and native entry points.
 */
package com.zentefen.texas;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.sylelor.GSDeviceInfo;
import com.zentefen.ToolBox.Base64Coder;
import com.zentefen.ToolBox.CodeUtility;
import com.zentefen.ToolBox.DebugLog;
import com.zentefen.ToolBox.ZenteFenInstallReferrer;
import com.zentefen.texas.Communication.DataProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GameInstance implements Handler.Callback {
	private static final String TAG = "GameInstance";
	/**
	 * Volatile so the double-checked locking in getSharedInstance never hands out a partly
	 * constructed instance to another thread.
	 */
	private static volatile GameInstance sharedInstance = null;
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_LOG = false;
	public static final int ACTIVITY_FACEBOOK_REQUEST_CODE = 0xFACEBC0;
    public static final int ACTIVITY_GAMECENTER_REQUEST_CODE = android.R.attr.cacheColorHint;
	public static final int ACTIVITY_IAB_REQUEST_CODE = 53551106;
    public static final AtomicBoolean LOGIN_MUTEX_LOCK = new AtomicBoolean(false);
	public static final String CONSUMER_KEY = "CONSUMER_KEY_PLACEHOLDER";
	public static final String CONSUMER_SECRET = "CONSUMER_SECRET_PLACEHOLDER";
    public static String DEVICE_STRING = "AndroidPhone";
    /**
     * Keeps only dots, spaces, letters, digits and underscores, then URL-encodes; for example
     * "Maker Model-1 9" becomes "Maker Model1 9" and then "Maker+Model1+9".
     */
    public static final String DeviceInfo = URLEncoder.encode(String.format("%s %s %s", android.os.Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE).replaceAll("[^. A-Za-z0-9_]", ""));
    public static String NOTIFY_ID_STRING = "";
    /**
     * The device id is stored Base64-encoded under "u", and the encrypted credential record is
     * stored under "c".
     */
    private static final String SP_KEY_UUID = "u";
    private static final String SP_KEY_CIPHER = "c";
    private static final String SP_KEY_REMEMBER = "r";
    private static final String SP_KEY_HTML = "h";
	private static final String SP_KEY_FACEBOOK_TOKEN = "facebookToken";
	private static final String SP_KEY_FACEBOOK_EXPIRE = "facebookExpire";
	public static final String SP_KEY_MUSIC = "music";
    public static final String SP_KEY_VOICE = "voice";
    public static final String SP_KEY_SAMSUNG_SOUND = "ss";
	public static final String SP_KEY_EFFECT = "effect";
	public static final String SP_KEY_PURCHASE = "p";
	/**
	 * Holds the 32 random bytes, kept as a String, that encryptString and decryptString use as the
	 * PBKDF2 salt.
	 */
	public static final String SP_SECURE_RANDOM = "sp_secure_random";

	private Context appContext;
	private Handler handler;
	private HandlerThread mHttpHandlerThread;
	private Handler mHttpHandler;
	
	/**
	 * Serves both as the PBKDF2 password for every cipher and as the prefix that validates a
	 * decrypted credential record, so changing it makes every stored record unreadable.
	 */
	private String deviceUUIDBase64;
	/**
	 * Account and password stay Base64-encoded in memory and are decoded only by the getRemembered
	 * methods.
	 */
	private String accountBase64;
	private String passwordBase64;
	private boolean isRememberPassword;
	private String facebookToken;
	private long facebookExpireTime;
	private String packageName;
	private String packageVersionName;
	private DataProcess dataProcess;

    // Static accessors called from native code
	private static void updateRememberedAccountPassword_(String account, String password) {
		GameInstance.getSharedInstance().updateRememberedAccountPassword(account, password);
	}
	
	private static String getFacebookToken_() {
		return GameInstance.getSharedInstance().getFacebookToken();
	}
	
	private static String getRememberedAccount_() {
		return GameInstance.getSharedInstance().getRememberedAccount();
	}
	
	private static String getRememberedPassword_() {
		return GameInstance.getSharedInstance().getRememberedPassword();
	}

	private static boolean getIsRememberPassword_() {
		return GameInstance.getSharedInstance().isRememberPassword;
	}
	
	private static String getGameVersion_() {
		return GameInstance.getSharedInstance().getVersionName();
	}
	
	private static int getPaymentBit_() {
		return GameInstance.getSharedInstance().getPaymentBit();
	}
	
	private GameInstance() {
        // Handler(this) binds to the Looper of the thread that first calls getSharedInstance, so
        // that thread must have one, and handleMessage runs on it.
        handler = new Handler(this);
		// A dedicated looper thread for HTTP work; getHttpHandler posts run there, not on the
		// caller's thread.
		mHttpHandlerThread = new HandlerThread("HttpThread");
		mHttpHandlerThread.start();
		mHttpHandler = new Handler(mHttpHandlerThread.getLooper());
		dataProcess = new DataProcess();
	}
	
	public void onDestroy() {
		if (mHttpHandlerThread != null) {
			// The field is nulled after quit so a second onDestroy call does nothing.
			mHttpHandlerThread.quit();
			mHttpHandlerThread = null;
		}
	}
	
	public final Handler getHandler() {
		return handler;
	}
	
	public final Handler getHttpHandler() {
		return mHttpHandler;
	}
	
	public void runOnGLThread(Runnable r) {
		Cocos2dxHelper.runOnGLThread(r);
		
	}
	
	/**
	 * Double-checked locking: the unsynchronized read keeps later calls cheap, and the second
	 * check inside the lock stops two racing threads from each building an instance.
	 */
	public static GameInstance getSharedInstance() {
		if (sharedInstance == null) {
			synchronized (GameInstance.class) {
				if (sharedInstance == null) {
					sharedInstance = new GameInstance();
				}
			}
		}
		return sharedInstance;
	}
	
	/**
	 * Queues the message on the shared handler, so it reaches handleMessage later on that
	 * handler's thread rather than running inside this call.
	 */
	public static void postMessage(int msgId, int arg1, int arg2, java.lang.Object obj) {
		GameInstance.getSharedInstance().getHandler().obtainMessage(msgId, arg1, arg2, obj).sendToTarget();
	}
	
	
	/**
	 * The file is named after packageName, so this needs setApplicationContext to have run first.
	 */
	public SharedPreferences getSharedPreferences() {
		return appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getVersionName() {
		return packageVersionName;
	}
	
	/**
	 * The key comes from PBKDF2 over the device id, salted with a random value that is created and
	 * persisted on the first encryption; returns null when there is no device id yet.
	 */
	private String encryptString(String strToEncrypt) throws Exception {
		if (deviceUUIDBase64 == null || deviceUUIDBase64.length() == 0)
			return null;
    
		SharedPreferences sp = this.getSharedPreferences();
		String key = sp.getString(SP_SECURE_RANDOM, "");
		if (key.isEmpty()) {
			SecureRandom random = new SecureRandom();
			byte buf[] = new byte[32];
			random.nextBytes(buf);
			// Both helpers turn this String back into bytes with getBytes, so encryption and
			// decryption derive the same key from the stored value.
			key = new String(buf);
			sp.edit().putString(SP_SECURE_RANDOM, key).commit();
		}
        
	    final int iterations = 1000;
	    final int outputKeyLength = 256;
        
	    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	    // 1000 iterations of HMAC-SHA1 produce a 256-bit key that is used directly as the AES key.
	    PBEKeySpec keySpec = new PBEKeySpec(deviceUUIDBase64.toCharArray(), key.getBytes(), iterations, outputKeyLength);
	    SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
	    SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
    
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
	    
	    // The plaintext is Base64-encoded before encryption, and the ciphertext is Base64-encoded
	    // again so it can be stored as a preference string.
	    strToEncrypt = Base64Coder.encodeString(strToEncrypt);
	    byte[] encryptedTextBytes = cipher.doFinal(strToEncrypt.getBytes());
	    return new String(Base64Coder.encode(encryptedTextBytes));
	}
	
	/**
	 * Mirrors encryptString step by step; it reads the stored salt but never creates one, so it
	 * only succeeds on values that encryptString produced on this install.
	 */
	private String decryptString(String strToDecrypt) throws Exception {
		if (deviceUUIDBase64 == null || deviceUUIDBase64.length() == 0)
			return null;

		SharedPreferences sp = this.getSharedPreferences();
		String key = sp.getString(SP_SECURE_RANDOM, "");
		
	    final int iterations = 1000;
	    final int outputKeyLength = 256;
        
	    SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	    PBEKeySpec keySpec = new PBEKeySpec(deviceUUIDBase64.toCharArray(), key.getBytes(), iterations, outputKeyLength);
	    SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
	    SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
    
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

		byte[] encryptedTextBytes = cipher.doFinal(Base64Coder.decode(strToDecrypt));
		// Reverses the inner Base64 step that encryptString applied to the plaintext.
		return Base64Coder.decodeString(new String(encryptedTextBytes));
	}
	
	/**
	 * Reads the older credential format, whose key comes from a SHA1PRNG seeded with the SHA-1 of
	 * the device id; any exception it throws, including from the provider lookup, is caught by
	 * getPlayerInfo.
	 */
	private String decryptStringOld(String strToDecrypt) throws Exception {
		if (deviceUUIDBase64 == null || deviceUUIDBase64.length() == 0)
			return null;
		
		byte[] seed = deviceUUIDBase64.getBytes();
		MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
		mDigest.update(seed);
		seed = mDigest.digest();

		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG","Crypto");
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		rand.setSeed(seed);
		kgen.init(rand);

		SecretKey skey = kgen.generateKey();
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skey);

		byte[] decryptedTextBytes = cipher.doFinal(Base64Coder.decode(strToDecrypt));
		return Base64Coder.decodeString(new String(decryptedTextBytes));
	}
	
	/**
	 * Builds the raw device id from the Wi-Fi MAC address when one is available, otherwise from a
	 * random UUID.
	 */
	private String getUniqueString() {
		WifiManager wm = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String macAddress = null;
		
		if (wm != null) {
			try {
				macAddress = wm.getConnectionInfo().getMacAddress();
			} catch (Exception e) {
				macAddress = null;
			}
		}

		// When the reported address equals this fixed value, CodeUtility supplies the address
		// instead.
		if (macAddress != null && macAddress.equals("02:00:00:00:00:00")) {
			macAddress = CodeUtility.getWifiMacAddress();
		}
		
		String source = UUID.randomUUID().toString();
		if (macAddress != null && macAddress.length() > 0) {
			source = macAddress;
		}
		
		// nameUUIDFromBytes gives the same UUID for the same MAC, so the id is repeatable on a
		// device with a readable MAC and random otherwise.
		return UUID.nameUUIDFromBytes(source.getBytes()).toString();
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Returns false both when the processor is unset or throws and when it declines the
		// message; exceptions are printed rather than passed on.
		boolean ret = false;
		try {
			ret = messageProcessor.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private Handler.Callback messageProcessor = null;
	public void setMessageProcessor(Handler.Callback processor) {
		messageProcessor = processor;
	}

	/**
	 * Reverses savePurchaseData: decryptString, then one more Base64 decode; a missing or
	 * unreadable value yields null.
	 */
	public String loadPurchaseData() {
		SharedPreferences sp = this.getSharedPreferences();
		String sRet = null;
		
		String sDest = sp.getString(SP_KEY_PURCHASE, null);
		try {
			// The encode and cipher steps run between setMapType(true) and setMapType(false),
			// matching the setting used when the data was saved.
			Base64Coder.setMapType(true);
			sRet = decryptString(sDest);
			sRet = (sRet != null) ? Base64Coder.decodeString(sRet) : sRet;
		} catch (Exception e) {
		} finally {
			Base64Coder.setMapType(false);
		}
		
		GameInstance.Log(3, String.format("loadPurchaseData : %s", sRet));
		return sRet;
	}
	
	/**
	 * Null or empty data removes the stored entry; otherwise the data is Base64-encoded and then
	 * passed through encryptString, which adds its own encoding layers.
	 */
	public void savePurchaseData(final String data) {
		SharedPreferences sp = this.getSharedPreferences();
		if (data == null || 0 == data.length()) {
			sp.edit().remove(SP_KEY_PURCHASE).commit();
			return;
		}

		Base64Coder.setMapType(true);
		String sTmp = Base64Coder.encodeString(data);
		try {
			sTmp = encryptString(sTmp);
		} catch (Exception e) {
			// If encryption fails, null is stored, and putString with null removes the key, so the
			// old purchase data is not kept.
			sTmp = null;
		}
				
		Base64Coder.setMapType(false);
		
		sp.edit().putString(SP_KEY_PURCHASE, sTmp).commit();
		GameInstance.Log(3, String.format("savePurchaseData : %s", data));
	}
	
	/**
	 * Order matters: the context and package name must be set before getPlayerInfo, because that
	 * method reads preferences and the Wi-Fi service through them.
	 */
	public void setApplicationContext(final Context context) {
		this.appContext = context.getApplicationContext();
		this.packageName = appContext.getPackageName();
		
		try {
			android.content.pm.PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
			packageVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
        this.getPlayerInfo();

        // When the id reported by GSDeviceInfo equals this fixed value, the stored id is cleared
        // and getPlayerInfo runs again, which regenerates it and clears the credential record.
        if (getDeviceUUID().equalsIgnoreCase("0f607264-fc63-38a9-ab9e-13c65db7cd3c")) {
            SharedPreferences sp = GameInstance.getSharedInstance().getSharedPreferences();
            sp.edit().putString(SP_KEY_UUID, "").commit();
        
            this.getPlayerInfo();
            
            Handler tmpHandler = new Handler();
            tmpHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Sets a flag for native code after a delay, posted on the Looper of the
                    // thread that calls setApplicationContext.
                    Cocos2dxHelper.setIntegerForKey("AndroidFakeMacAddress", 1);
                }
            }, 500);
        
        }
        
        if (CodeUtility.isPad(context)) {
            DEVICE_STRING = "AndroidPad";
        }
    }
	
	/**
	 * Loads or creates the device id, moves any old-format credentials to the current format once,
	 * then decrypts the current record into accountBase64 and passwordBase64.
	 */
	private void getPlayerInfo() {
		SharedPreferences sp = this.getSharedPreferences();
		deviceUUIDBase64 = sp.getString(SP_KEY_UUID, null);
		
		Base64Coder.setMapType(true);
        // At most two passes: an empty id is generated, and an id longer than 64 characters found
        // on the first pass is blanked and regenerated on the second.
        for (int i = 0; i < 2; ++i) {
            try {
                if (deviceUUIDBase64 == null || 0 == deviceUUIDBase64.length()) {
                    throw new Exception();
                }
            } catch (Exception e) {
                deviceUUIDBase64 = Base64Coder.encodeString(getUniqueString());
                sp.edit().putString(SP_KEY_UUID, deviceUUIDBase64).commit();
                // The credential record is encrypted with the old id, so it is cleared whenever
                // the id is regenerated.
                sp.edit().putString(SP_KEY_CIPHER, "").commit();
            }

            // an over-long id is discarded and regenerated once
            if (deviceUUIDBase64.length() <= 64 || i != 0) {
                break;
            }
            deviceUUIDBase64 = "";
        }

		isRememberPassword = true; //always true
		
		//get old encrypted info
		if (sp.getBoolean("IS_FIRST_GET_ACCOUNT_AND_PASSWORD", true)) {
			String sDest = sp.getString(SP_KEY_CIPHER, null);
			if (sDest != null && sDest.length() > 0) {
				try {
					String strDecrypt = decryptStringOld(sDest);
					// The decrypted text must start with the device id; a shorter string makes
					// substring throw, and the catch leaves the old value in place.
					if (strDecrypt.substring(0, deviceUUIDBase64.length()).compareTo(deviceUUIDBase64) != 0)
						throw new Exception();
					
					String[] strResult = strDecrypt.substring(deviceUUIDBase64.length()).split("\t");
					if (strResult != null) {
						if (strResult.length > 0) 
							accountBase64 = strResult[0];
						if (strResult.length > 1)  
							passwordBase64 = strResult[1];
					}
					
					String account = getRememberedAccount();
					String password = getRememberedPassword();
					
					if (!account.isEmpty() && !password.isEmpty()) {
						this.updateRememberedAccountPassword(account, password);
					}
				} catch (Exception e) {
					
				}
			}
			// The flag is cleared whether or not the migration worked, so this block runs once per
			// install.
			sp.edit().putBoolean("IS_FIRST_GET_ACCOUNT_AND_PASSWORD", false).commit();
		}

		// Example: with id "QUJD", the decrypted text "QUJDYWJj\tZGVm" passes the prefix check and
		// splits into account "YWJj" and password "ZGVm".
		String sDest = sp.getString(SP_KEY_CIPHER, null);
		if (sDest != null && sDest.length() > 0) {
			String strDecrypt = null;
			try {
				strDecrypt = decryptString(sDest);

				if (strDecrypt.substring(0, deviceUUIDBase64.length()).compareTo(deviceUUIDBase64) != 0) {
					throw new Exception();
				}
				
				String[] strResult = strDecrypt.substring(deviceUUIDBase64.length()).split("\t");
				if (strResult != null) {
					if (strResult.length > 0) 
						accountBase64 = strResult[0];
					if (strResult.length > 1)  
						passwordBase64 = strResult[1];
				}
			} catch (Exception e) {
				// An unreadable record, including an old-format value that migration did not
				// convert, is erased so later starts don't retry it.
				sp.edit().putString(SP_KEY_CIPHER, "").commit();
			}
		}
		
		Base64Coder.setMapType(false);
	}
	
	/**
	 * Looks for "<name>.png" in a "shop" subfolder of the private shop directory and returns null
	 * when the file is absent.
	 */
	public File getShopFile(String name) {
		File shopDir = getShopDir();
		String strFile = String.format("/shop/%s.png", name);
		File prdFile = new File(shopDir, strFile);

		if (prdFile.exists()) {
			return prdFile;
		}
		
		return null;
	}
	
	public File getShopDir() {
		return appContext.getDir("shop", Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the account is trimmed; the password is encoded exactly as given.
	 */
	public void updateRememberedAccountPassword(String account, String password) {
		SharedPreferences sp = GameInstance.getSharedInstance().getSharedPreferences();
		
		String trimmedAccount = account.trim();
		String sDest = "";

        Base64Coder.setMapType(true);

		accountBase64 = Base64Coder.encodeString(trimmedAccount);
		passwordBase64 = Base64Coder.encodeString(password);
		
		try {
			// The record is the device id, the account and a tab followed by the password, all
			// Base64-encoded; getPlayerInfo relies on the tab because Base64 output contains none.
			sDest = encryptString(String.format("%s%s\t%s", deviceUUIDBase64, accountBase64, passwordBase64));
		} catch (Exception e) {
			// An empty string is stored on failure, and getPlayerInfo skips empty records.
			sDest = "";
		}
		
		sp.edit().putString(SP_KEY_CIPHER, sDest).commit();
        Base64Coder.setMapType(false);
	}
	
	public void updateFacebookTokenAndExpire(String token, long expire) {
		SharedPreferences sp = GameInstance.getSharedInstance().getSharedPreferences();

		facebookToken  = token;
		facebookExpireTime = expire;
		sp.edit().putString(SP_KEY_FACEBOOK_TOKEN, facebookToken).putLong(SP_KEY_FACEBOOK_EXPIRE, facebookExpireTime).commit();
	}
	
	public String getDeviceUUID() {
        return GSDeviceInfo.getUUID();
    }
	
	/**
	 * Returns an empty string, never null, when no account is loaded.
	 */
	public String getRememberedAccount() {
		String account = "";
		
		if (accountBase64 != null) {
			Base64Coder.setMapType(true);
			account = Base64Coder.decodeString(accountBase64);
			Base64Coder.setMapType(false);
		}
		
		return account;
	}
	
	public String getRememberedPassword() {
		String password = "";
		
		// check remember password or not
		if (passwordBase64 != null && isRememberPassword == true) {
			Base64Coder.setMapType(true);
			password = Base64Coder.decodeString(passwordBase64);
			Base64Coder.setMapType(false);
		}
		
		return password;
	}
	
	public String getFacebookToken() {
		return facebookToken;
	}
	
	public long getFacebookExpireTime() {
		return facebookExpireTime;
	}

	/**
	 * True as soon as any network reports connected or connecting; any exception from the system
	 * service leaves the result false.
	 */
	public boolean getNetworkStatus() {
		boolean connect = false;
		
		ConnectivityManager conmag = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			for (NetworkInfo ni : conmag.getAllNetworkInfo()) {
			    if (ni == null) continue;
				if (ni.isConnectedOrConnecting()) {
					connect = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		
		return connect;
	}

	public static void Log(int priority, String log) {
	}

	/**
	 * Returns null for malformed input; an IllegalArgumentException is also sent through DebugLog
	 * together with the offending string.
	 */
	public static String URLDecode(String url) {
        String retStr = null;
		try {
			retStr = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		} catch (IllegalArgumentException e) {
			DebugLog.sendDebugLog(GameInstance.getSharedInstance().getPackageName(), GameInstance.getSharedInstance().getVersionName(), 
					String.format("%s\n%s", url, e.getLocalizedMessage()));
		}
        return retStr;
	}
	
	
	public static String getStringFromInputStream(InputStream is) {
	    String string = null;
		try {
			// The "\A" delimiter makes the whole stream one token; an empty stream makes next()
			// throw, so the method returns null.
			string = new Scanner(is).useDelimiter("\\A").next();
		} catch (Exception e) {
		}
		return string;
	}
	
	public static boolean checkIsVaildEmail(String input) {
		String rule = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
	    Matcher matcher = Pattern.compile(rule).matcher(input);
	    return matcher.matches();
	}
	
	public static boolean checkIsValidPhone(String input) {
		// At least one digit and nothing else, so an empty string fails.
		String rule = "[0-9]+";
	    Matcher matcher = Pattern.compile(rule).matcher(input);
	    return matcher.matches();
	}
	
	public static boolean checkIsValidVerifyCode(String input) {
		// One or more uppercase ASCII letters only.
		String rule = "[A-Z]+";
	    Matcher matcher = Pattern.compile(rule).matcher(input);
	    return matcher.matches();
	}
		
	
	
	
	/**
	 * These are implemented in the game's native library and called from Java.
	 */
	native public static void notifyReadFileFromHttpURLDone(byte[] pData, int nLen, long cppTag);
	native public static int getPurchaseVersion();
	native public static void updateProfilePicItem();
	native public static void setProfileDataStatusFlagToThree();
	native public static void setNeedRefreshLobby(int refreshType);
	native public static void nativeSwitchToLobbyScene();
	native public static void nativeExitGame();
	native public static void setIsEnableAutoLogin(boolean isEnable);
	native public static void rateProcess();
	
	public static enum ZenteFenMessages {
		LOGIN_FUNNEL,
		
		GAME_LOGIN_FACEBOOK,
		GAME_LOGOUT_FACEBOOK,
		GAME_LOGIN_YAHOO,
		GAME_LOGOUT_YAHOO,
		GAME_LOGIN_YAHOO_RESULT,
		GAME_LOGIN_TWITTER,
		GAME_LOGOUT_TWITTER,
		
		GAME_SHOW_UPDATE_DIALOG,
		GAME_SHOW_LOGIN_FAIL_DIALOG,
		GAME_SHOW_LOGOUT_DIALOG,
		GAME_SHOW_EXITGAME_DIALOG,
		GAME_SHOW_RATING_DIALOG,
		GAME_SHOW_LOADING_WINDOW1,
		GAME_SHOW_DATE_PICKER,
		
		GAME_LOGOUT_CONFIRM,
		GAME_LOGOUT_CONFIRM2,
		GAME_EXIT_CONFIRM,
		GAME_START_CENTER,
		GAME_START_CENTER_MOREGAME,
		GAME_START_CENTER_MOREGAME_BY_TAB_INDEX,
		GAME_LAUNCH_WEB_BROWSER,
		
		// webview
		COCOS2D_MESSAGE_WEBVIEW_REFRESH,
		COCOS2D_MESSAGE_WEBVIEW_SET_VISIBILITY,
		COCOS2D_MESSAGE_WEBVIEW_SET_MARGINS,		
		COCOS2D_MESSAGE_WEBVIEW_SET_FRAMES,
		
		// purchase webview
		COCOS2D_MESSAGE_PURCHASE_WEBVIEW_SET_MARGINS,		
		COCOS2D_MESSAGE_PURCHASE_WEBVIEW_SET_VISIBILITY,
		COCOS2D_MESSAGE_PURCHASE_HASEWEBVIEW_LOAD_BY_URL,
		COCOS2D_MESSAGE_PURCHASE_WEBVIEW_GO_HOME,
		
		VERIFY_OPEN_COUNTRY,
		
		// profile upload photo
		OPTION_UPLOAD_PHOTO_START,
		OPTION_UPLOAD_PHOTO_FINISH,
		LOADING_TIMEOUT,
		
		// purchase
		PURCHASE_PROGRESS_SHOW,
		PURCHASE_GOOGLE_IAB_SETUP,
		PURCHASE_GOOGLE_IAB_RESULT,
		PURCHASE_GOOGLE_IAB_START,
		PURCHASE_GOOGLE_IAB_CONSUME,
		PURCHASE_JSCMD_BROWSER,
		PURCHASE_JSCMD_SET_MONEY,
		PURCHASE_JSCMD_SMSAPP,
		PURCHASE_JSCMD_WEB_PURCHASE_RESULT,
		PURCHASE_JSCMD_GOOGLE_IAB,
		PURCHASE_JSCMD_DEL_PURCHASE,
		PURCHASE_JSCMD_CONSUME_PURCHASE,
		PURCHASE_JSCMD_GO_PLAY,
		PURCHASE_JSCMD_REQUEST_DRT,
		PURCHASE_JSCMD_AUTO_FETSMS,
		
		PURCHASE_CLOSE_POPWINDOW,
		PURCHASE_OPEN_TEACHWINDOW,
		PURCHASE_SHOW_EXIT_DIALOG,
		PURCHASE_SKUDETAIL_REQUEST,

		INVITE_USE_WHATSAPP,
		INVITE_USE_LINE,
		INVITE_USE_FACEBOOK,
		INVITE_FRIEND_BY_FACEBOOK,
		SHARE_POST_BY_FACEBOOK,
		INVITE_USE_TWITTER,
		
		PUSH_NOTIFY_TO_FRIEND,
		
		GET_FACEBOOK_FRIEND_INSTALLED,
		
		APPIER_ADD_EVENT,
		APPIER_ADD_PURCHASE_VALUE,
		
		GOOGLE_REMARKETING,

		LOCAL_PUSH_NOTIFICATION_ADD,
		LOCAL_PUSH_NOTIFICATION_REMOVE,
		LOCAL_PUSH_NOTIFICATION_REMOVEALL,
		
		DIRECTLY_GO_RATE,
		
		OPEN_THE_MESSAGES_APPLICATION,
		
		GO_LOBBY_SCENE,
		
		DO_NOTHING,
		
		ZENTEFEN_MESSAGES_NULL;
		
		/**
		 * Messages travel as ordinals, so inserting or reordering constants shifts every later
		 * value. Negative or too-large ordinals map to ZENTEFEN_MESSAGES_NULL.
		 */
		public static ZenteFenMessages valueOf(int ord) {
			try {
				return values()[ord];
			} catch (ArrayIndexOutOfBoundsException e) {
				return ZENTEFEN_MESSAGES_NULL;
			} 
		}
	}

	public static HashMap<String, String> getInstallReferrerValues() {
		return ZenteFenInstallReferrer.getInstallReferrerValues(getSharedInstance().appContext);
	}

	/**
	 * Returns an empty string when the install referrer has no "enc" value.
	 */
	public String getInstallReferrerEnc() {
		String ref = getInstallReferrerValues().get("enc");
		return  ref != null ? ref : "";
	}

	/**
	 * 1 when PurchaseIabHelper reports V3 enabled, otherwise 0.
	 */
	public int getPaymentBit() {
		return PurchaseIabHelper.getInstance(appContext).getV3Enable() ? 1 : 0;
	}

	public final DataProcess getDataProcess() {
		return dataProcess;
	}
	
	/**
	 * Calls setLayerType(int, Paint) by reflection with a null Paint, only on API 11 and above;
	 * any failure is ignored and the view is left unchanged.
	 */
	public static void setViewLayerTypeHardwareAccelerated(View v, boolean enabled) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			try {
				Class[] argTypes = {int.class, Paint.class}; 
				Object[] arguments = {new Integer( (enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE) ), null }; 
				View.class.getMethod("setLayerType", argTypes).invoke(v, arguments);  
			} catch(Exception e){ 
			}
		}
	}
	
	/**
	 * getDir creates the private category directory if needed; the result is a file: URI string of
	 * the file inside it, whether or not that file exists.
	 */
	public String getUserSpacePath(String category, String file) {
		File dir = appContext.getDir(category, Context.MODE_PRIVATE);
		File f = new File(dir, file);
		return f.toURI().toString();
	}

	/**
	 * Runs on its own thread, so the help pages may not be on disk yet when this method returns.
	 */
	public void extractHtmlPack() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean needReInstall = false;
				SharedPreferences sp = getSharedPreferences();
				String original = sp.getString(SP_KEY_HTML, "0.0");
				
				String dest = appContext.getFilesDir().getAbsolutePath() + "/html";
				String path = appContext.getFilesDir().getAbsolutePath();
				File destFile = new File(dest);
				
				// Re-extracts when the html directory is missing or the recorded version differs
				// from the current versionName; for example, the default "0.0" against "2.1"
				// triggers extraction.
				if (!destFile.isDirectory() || !destFile.exists() || original.compareTo(packageVersionName) != 0 ) {
					needReInstall = true;
				}
				
				if (needReInstall) {
					int BUFFER = 1024;
					try {
						// Old pages are removed first so files dropped from the archive do not
						// linger.
						deleteRecursive(destFile);

						ZipInputStream zin = new ZipInputStream(appContext.getAssets().open("HelpPages.zip"));
						ZipEntry ze = null;
						
						// Entry names are resolved against the files directory, not the html
						// directory, so archive paths decide where each page lands.
						while ((ze = zin.getNextEntry()) != null) {
							if (ze.isDirectory()) {
							    File dir = new File(path, ze.getName());
							    if(!dir.isDirectory()) {
							        dir.mkdirs();
							    }
							} else {
								// Each entry is read fully into memory before its file is written.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								int count;
								byte[] buffer = new byte[BUFFER];
									
								while ((count = zin.read(buffer)) != -1) {
									baos.write(buffer, 0, count);
								}
								
								File f = new File(path, ze.getName());
								byte[] bytes = baos.toByteArray();
								try (FileOutputStream fos = new FileOutputStream(f)) {
									fos.write(bytes);
								}
							}
						}

						zin.closeEntry();
						zin.close();
					} catch (IOException e) {
						return; // not recorded as extracted, so the next start extracts again
					}
				}
				
				// Recording the version makes later starts skip extraction until versionName
				// changes.
				sp.edit().putString(SP_KEY_HTML, packageVersionName).commit();
			}
		}, "HtmlThread");
		t.start();
	}
	
	/**
	 * Children are deleted first, because File.delete does not remove a directory that still has
	 * entries.
	 */
	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

}
