/*
 * Keeps the account name and password in static fields and saves them in private SharedPreferences
 * as a single encrypted string. loadDeviceAndAccountInfo must run before the encrypt and decrypt
 * methods. It loads or creates the Base64 device UUID, which is both the prefix of the stored
 * plaintext and the password for key derivation. That plaintext is the UUID, then the Base64
 * account, a tab and the Base64 password. updateAccountPassword builds and encrypts it, and
 * loading decrypts it, checks the prefix and splits it. Until a flag is cleared, loading first
 * tries a key seeded from a SHA-1 digest of the UUID and re-saves what it reads under the PBKDF2
 * key.
 */
package com.sylelor;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentefen.ToolBox.Base64Coder;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class GSAccount {
	/**
	 * Preference key of the encrypted credential string; it is reset to "" when a new UUID is
	 * generated or when decryption or the prefix check fails.
	 */
	public static final String SP_KEY_CIPHER = "c";
	/**
	 * Preference key of the salt that encryptString creates on first use and decryptString reads
	 * back.
	 */
	public static final String SP_SECURE_RANDOM = "sp_secure_random";
	private static String sAccount = "";
	private static String sPassword = "";
	
	/**
	 * Set only by loadDeviceAndAccountInfo; while it is null or empty, all three crypto methods
	 * return null without reading preferences.
	 */
	private static String deviceUUIDBase64;
	private static String accountBase64;
	private static String passwordBase64;

	public static String getAccount() {
		return sAccount;
	}

	public static void setAccount(String account) {
		sAccount = account;
	}

	public static String getPassword() {
		return sPassword;
	}

	public static void setPassword(String password) {
		sPassword = password;
	}

	/**
	 * The in-memory account keeps the untrimmed name while the saved one is trimmed. If
	 * encryptString throws, the empty string is stored, which loading treats as no saved
	 * credentials.
	 */
	public static void updateAccountPassword(String userName, String password) {
		// set project account password
		GSAccount.sAccount = userName;
		GSAccount.sPassword = password;
		
		// update & encrypt original data
		SharedPreferences prefs = getSharedPreferences();
		Base64Coder.setMapType(true);
		accountBase64 = Base64Coder.encodeString(userName.trim());
		passwordBase64 = Base64Coder.encodeString(password);
		String updateStringBase64 = "";
		try {
			// No separator follows the UUID because loading strips exactly
			// deviceUUIDBase64.length() characters; for example "UUU", "AAA" and "PPP" give
			// "UUUAAA\tPPP".
			String updateString = String.format("%s%s\t%s", deviceUUIDBase64, accountBase64, passwordBase64);
			updateStringBase64 = encryptString(updateString);
		} catch (Exception e) {
		}
		// save into shared preferences
		prefs.edit().putString(SP_KEY_CIPHER, updateStringBase64).commit();
		Base64Coder.setMapType(false);
	}

	public static native String getSessionKey();

	/**
	 * Salt, UUID and credentials all share this one private file named by the container bundle ID.
	 */
	private static SharedPreferences getSharedPreferences() {
		return GSGameInstance.getSharedInstance().getContext().getSharedPreferences(GSDeviceInfo.getContainerBundleID(), Context.MODE_PRIVATE);
	}

	public static void loadDeviceAndAccountInfo() {
		SharedPreferences prefs = getSharedPreferences();

		// device unique id
		String devUUIDBase64Tmp = prefs.getString(GSDeviceInfo.SP_KEY_UUID, null);
		Base64Coder.setMapType(true);
		// Runs at most twice. On pass 0 a missing or empty value is generated, and a value longer
		// than 64 characters is blanked so pass 1 generates a fresh one. Pass 1 keeps whatever it
		// has. Each regeneration also clears the saved credentials, since they were prefixed with
		// and keyed by the previous UUID.
		for (int i = 0; i < 2; i++) {
			try {
				if (devUUIDBase64Tmp == null || devUUIDBase64Tmp.length() == 0) {
					// Thrown only to reach the regeneration code in the catch.
					throw new Exception();
				}
			} catch (Exception e) {
				devUUIDBase64Tmp = Base64Coder.encodeString(GSDeviceInfo.getUUID());
				prefs.edit().putString(GSDeviceInfo.SP_KEY_UUID, devUUIDBase64Tmp).commit();
				prefs.edit().putString(SP_KEY_CIPHER, "").commit();
			}

			if (devUUIDBase64Tmp.length() > 64 && i == 0) {
				devUUIDBase64Tmp = "";
				continue;
			} else {
				break;
			}
		}
		// Every later decrypt and encrypt call derives its key from this value, so it must be
		// assigned first.
		deviceUUIDBase64 = devUUIDBase64Tmp;

		// one-time migration of data stored with the old encryption
		boolean isFirstLogin = prefs.getBoolean("IS_FIRST_GET_ACCOUNT_AND_PASSWORD", true);
		// The flag is cleared even when nothing was stored or decryption failed, so this branch
		// runs at most once per preferences file.
		if (isFirstLogin) {
			// account and password
			String cipherString = prefs.getString(SP_KEY_CIPHER, null);
			if (cipherString != null && cipherString.length() > 0){
				try {
					String plainText = decryptStringOld(cipherString);
					// A plaintext shorter than the UUID or with another prefix ends in the empty
					// catch, leaving the stored string as it is for the read below.
					String loginPrefix = plainText.substring(0, deviceUUIDBase64.length());
					if (loginPrefix.compareTo(deviceUUIDBase64) == 0) {
						String dataString = plainText.substring(deviceUUIDBase64.length());
						String[] str = dataString.split("\t");
						if (null != str) {
							if (str.length > 0) {
								accountBase64 = str[0];
								Base64Coder.setMapType(true);
								sAccount = Base64Coder.decodeString(accountBase64);
								Base64Coder.setMapType(false);
							}
							if (str.length > 1) {
								passwordBase64 = str[1];
								Base64Coder.setMapType(true);
								sPassword = Base64Coder.decodeString(passwordBase64);
								Base64Coder.setMapType(false);
							}
						}
					} else {
						throw new Exception();
					}
					// Both fields must be non-empty; re-saving replaces the stored string with one
					// encrypted under the PBKDF2 key, which the read below can decrypt.
					if(!sAccount.isEmpty() && !sPassword.isEmpty()) {
						updateAccountPassword(sAccount, sPassword);
					}
				} catch (Exception e) {
				}
			}
			
			// mark finish getting account
			prefs.edit().putBoolean("IS_FIRST_GET_ACCOUNT_AND_PASSWORD", false).commit();
		}

		// account and password
		String cipherString = prefs.getString(SP_KEY_CIPHER, null);
		// Becomes false when decryption throws; the stored string is then cleared and parsing is
		// skipped.
		boolean historyExist = true;
		if (cipherString != null && cipherString.length() > 0) {
			String plainText = "";
			try {
				plainText = decryptString(cipherString);
			} catch (Exception e) {
				historyExist = false;
				prefs.edit().putString(SP_KEY_CIPHER, "").commit();
			}

			try {
				if (historyExist) {
					String loginPrefix = plainText.substring(0, deviceUUIDBase64.length());
					if (loginPrefix.compareTo(deviceUUIDBase64) == 0) {
						String dataString = plainText.substring(deviceUUIDBase64.length());
						// split drops trailing empty strings, so "AAA\t" gives one element and
						// leaves sPassword as it was, while "\tPPP" keeps the leading empty
						// account.
						String[] str = dataString.split("\t");
						if (null != str) {
							if (str.length > 0) {
								accountBase64 = str[0];
								Base64Coder.setMapType(true);
								sAccount = Base64Coder.decodeString(accountBase64);
								Base64Coder.setMapType(false);
							}
							if (str.length > 1) {
								passwordBase64 = str[1];
								Base64Coder.setMapType(true);
								sPassword = Base64Coder.decodeString(passwordBase64);
								Base64Coder.setMapType(false);
							}
						}
					} else {
						throw new Exception();
					}
				}
			} catch (Exception e) {
				prefs.edit().putString(SP_KEY_CIPHER, "").commit();
			}
		}
		Base64Coder.setMapType(false);
	}

	/**
	 * Derives a 256-bit AES key with PBKDF2-HMAC-SHA1 over 1000 iterations from the UUID
	 * characters and the stored salt. The plaintext is Base64-encoded before encryption and the
	 * cipher bytes after it, so the result is text for SharedPreferences.
	 */
	public static String encryptString(String plainText) throws Exception {
		if (deviceUUIDBase64 == null || deviceUUIDBase64.length() == 0)
            return null;

		// shared preference for random salt
		SharedPreferences prefs = getSharedPreferences();

		// random salt
		String randomSalt = prefs.getString(SP_SECURE_RANDOM, "");
		if (randomSalt.isEmpty()) {
			SecureRandom random = new SecureRandom();
			byte bytes[] = new byte[32];
			random.nextBytes(bytes);
			// The random bytes become a String with the default charset, and PBKDF2 gets that
			// string's getBytes. decryptString must convert the salt the same way to reach the
			// same key.
			randomSalt = new String(bytes);

			// store salt
			prefs.edit().putString(SP_SECURE_RANDOM, randomSalt).commit();
		}

		// key and cipher
        KeySpec keySpec = new PBEKeySpec(deviceUUIDBase64.toCharArray(), randomSalt.getBytes(), 1000, 256);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        byte[] aesKey = secretKey.getEncoded();
        secretKey = new SecretKeySpec(aesKey, "AES");
		// The bare "AES" transformation uses the provider's default mode and padding; both decrypt
		// methods request the same name and must change along with it.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);

		// encrypted data
		byte[] cipherData = cipher.doFinal(Base64Coder.encodeString(plainText).getBytes());
        return new String(Base64Coder.encode(cipherData));
	}

	/**
	 * Reverses encryptString with the same key derivation. With no salt stored, the empty salt
	 * makes PBEKeySpec throw, which loading treats as unreadable data.
	 */
	public static String decryptString(String cipherText) throws Exception {
		if (deviceUUIDBase64 == null || deviceUUIDBase64.length() == 0)
            return null;

		// shared preference for random salt
		SharedPreferences prefs = getSharedPreferences();

		// random salt
        String randomSalt = prefs.getString(SP_SECURE_RANDOM, "");

		// key and cipher
        KeySpec keySpec = new PBEKeySpec(deviceUUIDBase64.toCharArray(), randomSalt.getBytes(), 1000, 256);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		SecretKey secretKey = keyFactory.generateSecret(keySpec);
		byte[] aesKey = secretKey.getEncoded();
		secretKey = new SecretKeySpec(aesKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);

		// decrypted data
		byte[] original = cipher.doFinal(Base64Coder.decode(cipherText));
        String originalString = new String(original);
        return Base64Coder.decodeString(originalString);
	}

	/**
	 * Builds the key by seeding a SHA1PRNG from the "Crypto" provider with the SHA-1 digest of the
	 * UUID and letting KeyGenerator draw from it. If that provider is absent, getInstance throws
	 * and the caller's catch skips this step.
	 */
	private static String decryptStringOld(String cipherText) throws Exception {
		if (deviceUUIDBase64 == null || deviceUUIDBase64.length() == 0)
            return null;

		byte[] UUIDBytes = deviceUUIDBase64.getBytes();
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update(UUIDBytes);
		byte[] uuidDigest = sha.digest();

		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		// The seed is set before keyGen.init so that the generated key depends only on the UUID
		// digest.
		random.setSeed(uuidDigest);
		keyGen.init(random);
		SecretKey secretKey = keyGen.generateKey();

		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);

		byte[] original = cipher.doFinal(Base64Coder.decode(cipherText));
        String originalString = new String(original);
        return Base64Coder.decodeString(originalString);
	}
}
