/*
 * Collects stateless static helpers. They cover lenient parsing of numbers, booleans, versions and
 * key-value text, and package, store and install-date lookups. They also cover a network check and
 * an HTTP text fetch with a backup address, plus bitmap and sound helpers for the app's assets.
 * Most failures come back as a default value, an empty string or null instead of an exception, so
 * callers check for those.
 */
package my.card.lib.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Static helpers shared by the screens and managers.
 */
public class MyTools {
    /**
     * 86,400,000 milliseconds, the length of one day.
     */
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Used as both the connect timeout and the read timeout, so one fetch can wait about 5 seconds
     * for each.
     */
    static final int URL_TIMEOUT_MS = 5000;

    public static int TryParseInt(String s, int defValue) {
        try {
            // The text is trimmed before parsing, so " 42 " gives 42. A null string or "4.2"
            // throws inside the try and gives defValue.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static float TryParseFloat(String s, float defValue) {
        try {
            // Same rule as TryParseInt: " 1.5" gives 1.5, and null or "abc" gives defValue.
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** Y/N and true/false, in any case; anything else gives defValue. */
    public static boolean TryParseBool(String s, boolean defValue) {
        // A null string gives the default instead of failing.
        if (s == null) return defValue;
        String v = s.trim();
        if (v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("N") || v.equalsIgnoreCase("false")) return false;
        return defValue;
    }

    public static boolean isInternetConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String GetAppVerStr(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares two dotted versions part by part as numbers, a missing or unparsable part counting
     * as 0, so "1.10" is after "1.9" and "2.1" equals "2.1.0". Below 0, 0 or above 0 as v1 is
     * before, equal to or after v2.
     */
    public static int CompareVersion(String v1, String v2) {
        // split takes a regular expression, hence the escaped dot. Because a part that won't parse
        // counts as 0, "1.2b" compares equal to "1.0".
        String[] a = v1.split("\\."), b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // When one version runs out of parts, its missing parts count as 0; comparing "3" with
            // "3.0.1" reaches 0 against 1 and returns below 0.
            int diff = Integer.compare(i < a.length ? TryParseInt(a[i], 0) : 0,
                    i < b.length ? TryParseInt(b[i], 0) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    /** The first install time of package pkg, or of this app when pkg is ""; now when unknown. */
    public static Date GetAppFirstInstallTime(Context c, String pkg) {
        try {
            // The empty string selects this app's own package.
            String name = pkg.isEmpty() ? c.getPackageName() : pkg;
            return new Date(c.getPackageManager().getPackageInfo(name, 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives the current time, so GetAppInstallDays gives 0 for it.
            return new Date();
        }
    }

    public static int GetAppInstallDays(Context c) {
        return GetDaysBetweenTwoDate(new Date(), GetAppFirstInstallTime(c, ""));
    }

    /** Whole days from d2 to d1. */
    public static int GetDaysBetweenTwoDate(Date d1, Date d2) {
        // Integer division drops the fraction, so 36 hours gives 1. The result is negative when d1
        // is before d2.
        return (int) ((d1.getTime() - d2.getTime()) / DAY_MS);
    }

    public static String GetDaysBetweenTwoDate2(Date d1, Date d2) {
        return String.valueOf(GetDaysBetweenTwoDate(d1, d2));
    }

    public static boolean CheckAppExist(Context c, String pkg) {
        // A null or empty name is reported as not installed without asking the package manager.
        if (pkg == null || pkg.isEmpty()) return false;
        try {
            c.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isProVersion(Context c) {
        // The check is on the package name alone: any name containing ".pro", in any case, counts.
        return c.getPackageName().toLowerCase().contains(".pro");
    }

    /** Opens this app's store page. */
    public static void GotoPlayMarket(Context c) {
        GotoPlayMarket(c, c.getPackageName());
    }

    public static void GotoPlayMarket(Context c, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(c instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.e("MyTools", "no store app for " + pkg);
        }
    }

    /** Closes every screen of the app's task. */
    public static void QuitApp(Activity a) {
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity.
        a.finishAffinity();
    }

    public static void ShowDialog2(Context c, int titleResId, int msgResId) {
        new AlertDialog.Builder(c).setTitle(titleResId).setMessage(msgResId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static String GetUrlData(String url, String backupUrl) {
        return GetUrlData(url, backupUrl, "\n", "");
    }

    /**
     * GETs the text at url, its lines joined by lineSep. Text that does not start with prefix (when
     * one is given) counts as a failure, and then backupUrl is tried. Null when both fail.
     */
    public static String GetUrlData(String url, String backupUrl, String lineSep, String prefix) {
        // The main address is tried first, then the backup; a null or empty address is skipped.
        for (String u : new String[]{url, backupUrl}) {
            if (u == null || u.isEmpty()) continue;
            String data = ReadUrl(u, lineSep);
            // With the default prefix "", any text that was read passes, because every string
            // starts with the empty string.
            if (data != null && data.startsWith(prefix))
                return data;
        }
        return null;
    }

    /**
     * This blocks the calling thread for up to both timeouts, so it must be called off the main
     * thread.
     */
    static String ReadUrl(String url, String lineSep) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(URL_TIMEOUT_MS);
            conn.setReadTimeout(URL_TIMEOUT_MS);
            // Any status other than 200, redirects included, counts as a failure and returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            ArrayList<String> lines = new ArrayList<String>();
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                lines.add(line);
            reader.close();
            // Lines are joined with lineSep, so the original line endings are replaced and a final
            // newline is dropped.
            return String.join(lineSep, lines);
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is closed on every path, including after an early return or an
            // exception.
            if (conn != null) conn.disconnect();
        }
    }

    public static String GetScreenSize(Context c) {
        // The mask keeps only the size bits of screenLayout; an undefined size falls through to
        // "normal".
        switch (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "normal";
        }
    }

    /** A copy of the picture with every pixel black, its transparency kept. */
    public static Bitmap setBitmapToBlack(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xFF000000;
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getBitmapFromAsset(Context c, String path) {
        try {
            InputStream in = c.getAssets().open(path);
            // decodeStream gives null for data it cannot decode, so null means either a missing
            // file or an unreadable image.
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    /** Darkens the image while it is pressed. */
    public static void addClickEffectToImageView(ImageView iv) {
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch go on to the view's own click handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    ((ImageView) v).setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)
                    ((ImageView) v).clearColorFilter();
                return false;
            }
        });
    }

    /** Plays a sound file from the assets; null when it can't be played. */
    public static MediaPlayer PlayAssetSound(Context c, String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            // openFd needs an asset stored uncompressed; otherwise it throws, and the catch
            // releases the player.
            AssetFileDescriptor afd = c.getAssets().openFd(path);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare runs synchronously, so playback starts only after the file is ready.
            mp.prepare();
            mp.start();
            return mp;
        } catch (Exception e) {
            android.util.Log.e("MyTools", "sound " + path + ": " + e);
            // The player is released on failure, so no player is left open when null is returned.
            mp.release();
            return null;
        }
    }

    /** Releases the player, if any; returns null for the caller's field. */
    public static MediaPlayer ReleaseMediaPlayer(MediaPlayer mp) {
        if (mp != null)
            mp.release();
        // Always returns null, so callers write mp = ReleaseMediaPlayer(mp) and clear their field
        // in the same step.
        return null;
    }

    public static Bitmap RotateBitmap(Bitmap bmp, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filter set to true the result is smoothed; for angles that are not multiples of 90,
        // the new bitmap is larger so the rotated corners fit.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    public static String GetRawFileText(Context c, int resId) {
        try {
            InputStream in = c.getResources().openRawResource(resId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop copies 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n = in.read(buf); n > 0; n = in.read(buf))
                out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Puts each "key" + sep + "value" line into the table (a new one when into is null). Lines that
     * start with one of commentChars, or hold no sep, are skipped.
     */
    public static Hashtable<String, String> ConvertToHashTable(String[] lines, String sep, String commentChars,
                                                               Hashtable<String, String> into) {
        // A passed table is filled and returned, so several texts can be merged into it; a key
        // seen again overwrites the earlier value.
        Hashtable<String, String> ht = (into == null) ? new Hashtable<String, String>() : into;
        for (String line : lines) {
            String s = line.trim();
            // Each character of commentChars is a comment marker on its own, so "#;" skips lines
            // starting with either one.
            if (s.isEmpty() || commentChars.indexOf(s.charAt(0)) >= 0) continue;
            // The line is split at the first sep only, so "a=b=c" with "=" gives key "a" and value
            // "b=c".
            int idx = s.indexOf(sep);
            if (idx < 0) continue;
            ht.put(s.substring(0, idx).trim(), s.substring(idx + sep.length()).trim());
        }
        return ht;
    }

    /** The items that parse as integers, in order. */
    public static Integer[] ConvertStringArrayToIntegerArray(String[] items) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String item : items) {
            try {
                // Items are trimmed before parsing, so {"1", " x", " 3"} gives {1, 3}.
                list.add(Integer.parseInt(item.trim()));
            } catch (NumberFormatException e) {
                // not a number: skipped
            }
        }
        return list.toArray(new Integer[0]);
    }
}
