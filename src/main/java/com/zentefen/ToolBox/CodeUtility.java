/*
 * Static Android helpers, mostly independent of each other: reflective calls that set a View layer
 * type and a GLSurfaceView EGL flag on Honeycomb and later, bitmap sampling and 256x256 JPEG
 * scaling, regex checks on strings, URL decoding, device probes (screen diagonal, /proc/meminfo,
 * network type, installed packages, wlan0 MAC, Android ID), and local-notification alarms.
 * makeAlarmNotify and removeAlarmNotify meet through makePendingIntent's matching rule: both
 * target ZenteFenLocalNotification with the parsed serial as request code, so a cancel must pass
 * the same serial used when scheduling. The only mutable state is the static Vibrator set through
 * setVibrator.
 */
package com.zentefen.ToolBox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeUtility
{
    /**
     * Chooses LAYER_TYPE_HARDWARE when isGPU is true and LAYER_TYPE_SOFTWARE otherwise, with a
     * null Paint, and does nothing below Honeycomb. The method is looked up by name through
     * reflection, and any failure is only printed, so the view keeps its current layer type.
     */
    public static void setViewLayerTypeHardwareAccelerated(View view, boolean isGPU)
    {
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                // The parameter types must match setLayerType(int, Paint) exactly; Integer.TYPE is
                // the primitive int, which getMethod needs in order to find it.
                Class[] mSetLayerTypeParamsClass = new Class[] { Integer.TYPE, android.graphics.Paint.class };
                Object[] mSetLayerTypeParams = new Object[] { (isGPU ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE), null };
                final Method mSetLayerTypeMethod = Class.forName("android.view.View").getMethod("setLayerType", mSetLayerTypeParamsClass);
                mSetLayerTypeMethod.invoke(view, mSetLayerTypeParams);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls setPreserveEGLContextOnPause through reflection on Honeycomb and later; every
     * exception is dropped without logging, so on failure the view keeps its default behavior.
     */
    public static void setGLSurfaceViewPreserveEGLContextOnPause(GLSurfaceView glsurfaceView, boolean preserveOnPause)
    {
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                // boolean.class is the primitive type the method declares; invoke unboxes the
                // boxed preserveOnPause back to it.
                Class[] mParamsClass = new Class[] { boolean.class };
                Object[] mParams = new Object[] { preserveOnPause };
                final Method mMethod = Class.forName("android.opengl.GLSurfaceView").getMethod("setPreserveEGLContextOnPause", mParamsClass);
                mMethod.invoke(glsurfaceView, mParams);
            }
            catch (Exception e)
            {

            }
        }
    }
    
    /**
     * Halves width and then height in step until either falls below 256; each round where both
     * stay at or above 256 doubles the power-of-two result. Example: for 1024x768, round one gives
     * 512 and 384 and inSample 2; round two gives 256, then 192, which is below 256, so it returns
     * 2. If either side is under 512, the result is 1.
     */
    public static int getBitmapInSampleSize(int width, int height)
    {
        int inSample = 1;
        while (true)
        {
            if ((width >>= 1) < PHOTO_BITMAP_SIZE)
            {
                break;
            }
            if ((height >>= 1) < PHOTO_BITMAP_SIZE)
            {
                break;
            }
            inSample <<= 1;
        }
        
        return inSample;
    }
    
    /**
     * Serves both as the stopping threshold for getBitmapInSampleSize and as the square edge of
     * the scaled JPEG.
     */
    private static final int PHOTO_BITMAP_SIZE = 256;
    
    /**
     * Stretches the bitmap to exactly 256x256 without keeping its aspect ratio or filtering, then
     * appends it to os as a quality-80 JPEG. A null bitmap or stream writes nothing.
     */
    public static void getScaledPhotoBitmapByteArray(Bitmap bitmap, ByteArrayOutputStream os)
    {
        if (bitmap != null && os != null)
        {
            Bitmap bitmap_ = Bitmap.createScaledBitmap(bitmap, PHOTO_BITMAP_SIZE, PHOTO_BITMAP_SIZE, false);
            bitmap_.compress(Bitmap.CompressFormat.JPEG, 80, os);
            // An immutable bitmap already 256x256 comes back as itself; the caller's bitmap stays.
            if (bitmap_ != bitmap) bitmap_.recycle();
        }
    }
    
    public static boolean checkIsVaildEmail(final String email) 
    {
        final String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}";
        
        final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        final Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    
    /**
     * Accepts only non-empty strings made of ASCII digits, so "+886 912" or "0912-345" fails, and
     * so does an empty string.
     */
    public static boolean checkIsValidPhone(final String phone)
    {
        final String PHONE_PATTERN = "[0-9]+";
        
        final Pattern pattern = Pattern.compile(PHONE_PATTERN);
        final Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }
    
    /**
     * Accepts only one or more uppercase A to Z letters; any lowercase letter, digit or empty
     * input fails.
     */
    public static boolean checkIsValidVerifyCode(final String code)
    {
        final String PATTERN = "[A-Z]+";
        final Pattern pattern = Pattern.compile(PATTERN);
        final Matcher matcher = pattern.matcher(code);
        return matcher.matches();
    }
    
    /**
     * Decodes %XX escapes as UTF-8 bytes and turns '+' into a space. Malformed input such as "%G1"
     * or a trailing "%" throws IllegalArgumentException inside the decoder, and the method then
     * returns null instead of a string.
     */
    public static String URLDecode(final String s)
    {
        String result = null;
        try
        {
            result = URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // No handle
        }
        catch (IllegalArgumentException e)
        {
            // No handle
        }
        
        return result;
    }
    
    /**
     * Starts null, so vibration_ does nothing until setVibrator supplies a non-null instance.
     */
    private static Vibrator _vibrator;
    
    public static void setVibrator(Vibrator vibrator)
    {
        _vibrator = vibrator;
    }
    
    private static void vibration_(int millis)
    {
        if (_vibrator != null)
        {
            _vibrator.vibrate(millis);
        }
    }

    /**
     * Divides pixels by dpi on each axis, giving inches, and calls the device a pad when the
     * diagonal is at least 7. Example: 1200x1920 at 240 dpi on both axes gives 5 and 8 inches,
     * sqrt(89) is about 9.43, so the result is true.
     */
    public static boolean isPad(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
        return Math.sqrt(x + y) >= 7.0;
    }

    private static boolean checkIsPad_()
    {
        return false;
    }

    /**
     * Reads only the first line of /proc/meminfo, splits it on whitespace and treats the second
     * token as kilobytes. Example: "MemTotal: 3931648 kB" gives the tokens MemTotal:, 3931648 and
     * kB, and 3931648/1024 is 3839 MB with integer division. Each token is logged with the whole
     * line as its tag. An IOException returns 0, and a non-numeric second token throws
     * NumberFormatException out to the caller.
     */
    public static int getTotalMemory_()
    {
        String meminfoPath = "/proc/meminfo";
        String firstLine = "";
        String[] tokens;
        long totalMemoryMb = 0;
        try
        {
            FileReader fr = new FileReader(meminfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192/*8K*/);
            firstLine = reader.readLine();

            tokens = firstLine.split("\\s+");
            for (String num : tokens)
            {
                Log.i(firstLine, num + "\t");
            }

            totalMemoryMb = Integer.valueOf(tokens[1]).intValue()/1024;//get the number of MB
            reader.close();

        } catch (IOException e)
        {
        }
        return (int)totalMemoryMb;
    }

    /**
     * Sends a GET, opens the response stream without reading it and then disconnects, so only the
     * request itself matters. It blocks the calling thread, and malformed URLs or I/O errors are
     * only printed.
     */
    private static void trackConnectWithURL_(final String url)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");

            connection.connect();

            // Get Response
            connection.getInputStream();
            connection.disconnect();
            
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Here message.obj must be the serial as a single String, not the String[] that
     * makeAlarmNotify takes; a null obj cancels nothing. A serial that isn't an integer makes
     * parseInt throw inside makePendingIntent.
     */
    public static void removeAlarmNotify(Context context, Message message)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (message.obj != null)
        {
            alarmMgr.cancel(makePendingIntent(context, (String)message.obj));
        }
    }

    /**
     * Schedules a wake-up broadcast message.arg1 seconds from now. message.obj must be a String[]
     * of at least five items (message, serial, background image, big image, sound), with an
     * optional sixth for the icon image. obj[1] is stored as both serial and notify id, and its
     * parsed value is the request code, so scheduling the same serial again replaces the earlier
     * alarm instead of adding one.
     */
    public static void makeAlarmNotify(Context context, Message message)
    {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String[] obj = (String[])message.obj;

        int delay_sec = message.arg1;

        Calendar calendar = Calendar.getInstance();
        // Turns the relative delay into an absolute wall-clock time for RTC_WAKEUP; for example,
        // arg1 = 3600 fires one hour after this call.
        calendar.add(Calendar.SECOND, delay_sec);

        Intent notify_intent = new Intent(context, ZenteFenLocalNotification.class);

        notify_intent.putExtra(INTENT_ZENTEFEN_MESSAGE_EXTRA, obj[0]);
        notify_intent.putExtra(INTENT_ZENTEFEN_SERIAL_EXTRA, obj[1]);
        notify_intent.putExtra(INTENT_ZENTEFEN_NOTIFY_ID, obj[1]);
        notify_intent.putExtra(INTENT_ZENTEFEN_BACKGROUND_IMAGE_EXTRA, obj[2]);
        notify_intent.putExtra(INTENT_ZENTEFEN_BIG_IMAGE_EXTRA, obj[3]);
        notify_intent.putExtra(INTENT_ZENTEFEN_SOUND_EXTRA, obj[4]);

        if (obj.length > 5)
        {
            notify_intent.putExtra(INTENT_ZENTEFEN_ICON_IMAGE_EXTRA, obj[5]);
        }

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per serial and overwrites its extras with
        // the newest values.
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, Integer.parseInt(obj[1]), notify_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);
    }

    /**
     * Rebuilds a PendingIntent that matches the one makeAlarmNotify created for this serial: the
     * same target class and request code. Intent matching ignores extras, so carrying only the
     * serial is enough for AlarmManager.cancel.
     */
    private static PendingIntent makePendingIntent(Context context, String serial)
    {
        Intent notify_intent = new Intent(context, ZenteFenLocalNotification.class);
        notify_intent.putExtra(INTENT_ZENTEFEN_SERIAL_EXTRA, serial);
        return PendingIntent.getBroadcast(context, Integer.parseInt(serial), notify_intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static String getAndroidID(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager connectivity_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();

        // network_info == null, network connectivity not found.
        if (network_info != null)
        {
            return network_info.isConnected();
        }

        return false;
    }

    /**
     * Wi-Fi counts as fast. On mobile, only unknown, 1xRTT, CDMA, EDGE, GPRS and iDEN count as
     * slow, and every other subtype, including unlisted ones, counts as fast. Any other connection
     * type returns false. With no active network, info is null and getType throws, which the catch
     * turns into false.
     */
    public static boolean isConnectionFast(Context context)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            int type = info.getType();
            int subType = info.getSubtype();

            if (type == ConnectivityManager.TYPE_WIFI)
            {
                return true;
            }
            else if (type == ConnectivityManager.TYPE_MOBILE)
            {
                switch (subType)
                {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    default:
                        return true;
                }
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return false;
    }

    /**
     * Collects installed package names into a set and returns true only when com.android.vending
     * and com.google.android.gms are both present.
     */
    public static boolean getGooglePlayEnable(Context context)
    {
        final PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        HashSet<String> appList = new HashSet<String>();
        for (ApplicationInfo packageInfo : packages)
        {
            appList.add(packageInfo.packageName);
        }

        boolean enable = false;
        if (appList.contains("com.android.vending") && appList.contains("com.google.android.gms"))
        {
            enable = true;
        }

        return enable;
    }

    
    /**
     * Looks for an interface named wlan0 in any case and formats its hardware address as uppercase
     * hex pairs joined by colons. An interface with no hardware address ends the search, and any
     * exception leaves the result null.
     */
    public static  String getWifiMacAddress()
    {
        String mac = null;
        
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                
                byte[] mac_ = intf.getHardwareAddress();
                if (mac_==null) break;
                
                StringBuilder buf = new StringBuilder();
                // Formatter treats a Byte as unsigned for %X, so a negative byte such as -1 prints
                // as FF rather than a sign-extended value.
                for (byte aMac_ : mac_) buf.append(String.format("%02X:", aMac_));
                // Drops the trailing colon that the loop leaves after the last pair.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                mac = buf.toString();

            }
        } catch (Exception ex) {}
        
        // A result of 02:00:00:00:00:00 is reported as null, the same as when no address was
        // found.
        if (mac == null || mac.equalsIgnoreCase("02:00:00:00:00:00"))
        {
            mac = null;
        }
        
        return mac;
    }
    
    /**
     * These key strings are the same as the data keys read in ZenteFenFCMMessage.
     */
    private static final String INTENT_ZENTEFEN_MESSAGE_EXTRA = "msg";
    private static final String INTENT_ZENTEFEN_BACKGROUND_IMAGE_EXTRA = "background_img";
    private static final String INTENT_ZENTEFEN_BIG_IMAGE_EXTRA = "big_img";
    private static final String INTENT_ZENTEFEN_ICON_IMAGE_EXTRA = "icon_img";
    private static final String INTENT_ZENTEFEN_SOUND_EXTRA = "sound";
    private static final String INTENT_ZENTEFEN_SERIAL_EXTRA = "serial";
    private static final String INTENT_ZENTEFEN_NOTIFY_ID = "notify_id";
}
