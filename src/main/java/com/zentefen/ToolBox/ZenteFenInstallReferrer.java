/*
 * Receives the install-referrer broadcast, hands it on to each receiver class named in this
 * receiver's manifest meta-data under keys starting with "forward.", then saves the intent's
 * "referrer" extra in private shared preferences. The two static readers later return that saved
 * string either raw or split into URL-decoded name/value pairs. Forwarding runs before saving, and
 * if this receiver's own meta-data cannot be read the method returns before anything is saved.
 */
package com.zentefen.ToolBox;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

public class ZenteFenInstallReferrer extends BroadcastReceiver {
	/**
	 * Preference file name and key shared by the writer in onReceive and both static readers.
	 */
	final static String INSTALL_PREFERENCE = "InstallReferrer";
	final static String REFERRAL_URL = "InstallReferral";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ComponentName cn = new ComponentName(context, this.getClass());
		try
		{
			PackageManager pm = context.getPackageManager();
			// GET_META_DATA is needed for metaData to be filled in; a receiver entry with no
			// meta-data gives null and skips forwarding.
			Bundle bundle = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA).metaData;
			if (null != bundle)
			{
				for (String key : bundle.keySet())
				{
					if (!key.startsWith("forward.")) continue;
					
					String sdkName = bundle.getString(key);
					// Stays 0.0 for every other class and whenever no version can be read, which
					// selects the plain instantiate path below.
					double sdkVersion = 0.0;
					
					// Only this one class gets its version read from static fields, because the
					// version decides how it is reached below.
					if (sdkName.contains("com.appsflyer.AppsFlyerLib"))
					{
						String buildNumber = "";
						try
						{
							Class cls = Class.forName(sdkName);
							buildNumber = (String)cls.getDeclaredField("BUILD_NUMBER").get(null);
						}
						catch (Exception e1)
						{
							try
							{
								// Fallback when BUILD_NUMBER is absent: SERVER_BUILD_NUMBER "4"
								// and SDK_BUILD_NUMBER "3" join to "4.3"; if either read fails the
								// build number stays empty.
								Class cls = Class.forName(sdkName);
								String server_build_number = (String)cls.getDeclaredField("SERVER_BUILD_NUMBER").get(null);
								
								String sdk_build_number = (String)cls.getDeclaredField("SDK_BUILD_NUMBER").get(null);
								
								buildNumber = server_build_number + "." + sdk_build_number;
							}
							catch (Exception e2) {}
						}
						
						if (0 < buildNumber.length())
						{
							// keep only the major version and the first digit after the dot
							try
							{
								// For "4.8.11" the first dot is at index 1, giving "4" + ".8" =
								// "4.8", parsed as 4.8; a string with no dot, or with no character
								// after its dot, throws here and leaves 0.0.
								buildNumber = buildNumber.substring(0, buildNumber.indexOf(".")) + buildNumber.substring(buildNumber.indexOf("."), buildNumber.indexOf(".") + 2);
								sdkVersion = Double.parseDouble(buildNumber);
							}
							catch (Exception e)
							{
							}
						}
					}
					
					try
					{
						// Below 4.0, which includes the unknown 0.0, a new instance is made with
						// the no-argument constructor; from 4.0 up to but not including 4.5 the
						// static getInstance result is used; from 4.5 a fixed receiver class is
						// built instead of sdkName. A failure for one key is swallowed so the
						// remaining keys are still forwarded.
						if (sdkVersion < 4.0)
						{
							Class cls = Class.forName(sdkName);
							BroadcastReceiver receiver = (BroadcastReceiver)cls.newInstance();
							receiver.onReceive(context, intent);
						}
						else if (sdkVersion < 4.5)
						{
							Class cls = Class.forName(sdkName);
							Method method = cls.getMethod("getInstance");
							BroadcastReceiver receiver = (BroadcastReceiver)method.invoke(null);
							receiver.onReceive(context, intent);
						}
						else
						{
							Class cls = Class.forName("com.appsflyer.SingleInstallBroadcastReceiver");
							BroadcastReceiver receiver = (BroadcastReceiver)cls.newInstance();
							receiver.onReceive(context, intent);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
			// The referrer is not saved when the meta-data lookup itself fails.
			return;
		}
		
		try
		{
			if (intent.hasExtra("referrer"))
			{
				String referrer = intent.getStringExtra("referrer");
				
				SharedPreferences preference = context.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = preference.edit();
				editor.putString(REFERRAL_URL, referrer);
				// commit writes synchronously and replaces any referrer saved earlier.
				editor.commit();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public static HashMap<String, String> getInstallReferrerValues(Context context)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		try
		{
			SharedPreferences preference = context.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
			String referral = preference.getString(REFERRAL_URL, "");
			
			// Splits only on an '&' that is followed by a name and '=', so "a=1&b=x&y&c=2" gives
			// "a=1", "b=x&y" and "c=2".
			String[] params = referral.split("&(?=[^=&]+=)");
			
			for (String param : params)
			{
				String[] nameAndValue = param.split("=", 2);
				// A piece with no '=' is dropped; an empty saved string yields an empty map.
				if (1 < nameAndValue.length)
				{
					try
					{
						// "a%20b" decodes to "a b" and "+" to a space; a malformed escape throws
						// IllegalArgumentException and only that pair is skipped. A repeated name
						// keeps its last value.
						String value = URLDecoder.decode(nameAndValue[1], "UTF-8");
						values.put(nameAndValue[0], value);
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return values;
	}
	
	/**
	 * Returns the saved string undecoded, or "" if no referrer was ever stored.
	 */
	public static String getInstallReferrerString(Context context)
	{
		SharedPreferences preference = context.getSharedPreferences(INSTALL_PREFERENCE, Context.MODE_PRIVATE);
		return preference.getString(REFERRAL_URL, "");
	}
 }
