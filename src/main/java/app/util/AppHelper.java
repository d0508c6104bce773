/*
 * Keeps the app's process-wide session cache and a set of static helpers built around it. Login,
 * device and dialog-suppression values live in the default SharedPreferences through paired
 * getters and setters. Fetched API responses and UI flags live in public static fields that
 * resetState wipes, and logout calls resetState after blanking the stored credentials. Deep links
 * and configured actions pass from handleDeepLink or handleAction into navigateTo, which picks an
 * activity, hands web URLs over through the static WebViewActivity.url, and sends logged-out users
 * to MainActivity. Device-registration uploads build a JSON payload, encrypt it with aesEncrypt
 * and post it through ApiClient. The remaining helpers convert, validate, mask and format strings,
 * and build, scale or save bitmaps.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrelor.view.AsyncImageView;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.oblemex.activity.account.ContractTermActivity;
import com.oblemex.activity.account.MemberCenterActivity;
import com.oblemex.activity.account.MyProjectActivity;
import com.oblemex.activity.bill.mybill.AddValueService;
import com.oblemex.activity.bill.mybill.MyBillActivity;
import com.oblemex.activity.cbmp.UserQuotaActivity;
import com.oblemex.activity.customerservice.BasicServiceActivity;
import com.oblemex.activity.customerservice.DirectDebitWithCreditCardActivity;
import com.oblemex.activity.customerservice.TclubActivity;
import com.oblemex.activity.customerservice.VoLteActivity;
import com.oblemex.activity.customerservice.messagecenter.MessageCenterActivity;
import com.oblemex.activity.login.LoginCheckMsisdnActivity;
import com.oblemex.activity.main.ApplyServiceActivity;
import com.oblemex.activity.main.BaseActivity;
import com.oblemex.activity.main.MainActivity;
import com.oblemex.activity.main.MallActivity;
import com.oblemex.activity.main.WebViewActivity;
import com.oblemex.activity.mypackage.MyPackageActivity;
import com.oblemex.application.MyApplication;
import com.oblemex.tstarcs.R;

import api.AnnounceInfo;
import api.ApiClient;
import api.AppConfig;
import api.BitmapHolder;
import api.CardParser;
import api.CategoryList;
import api.CategoryListResponse;
import api.ContractInfo;
import api.CouponParser;
import api.CustomerProfileResponse;
import api.DataPlanInfo;
import api.DeliveryStatusResponse;
import api.DeviceParser;
import api.FamilyGroupResponse;
import api.FiveGTrialInfo;
import api.HomeInfo;
import api.IssueItem;
import api.IssueListResponse;
import api.MessageItem;
import api.MgmRewardResponse;
import api.NotificationListResponse;
import api.BillingProfile;
import api.PopupConfig;
import api.ProductParser;
import api.QuotaInfo;
import api.RelatedInfo;
import api.RoamingListInfo;
import api.RoamingNext;
import api.TextBundle;
import api.VasAppliedResponse;
import api.VasDiyResponse;

import com.google.android.gms.common.GoogleApiAvailability;

import net.HttpRequest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and nothing here creates an instance, so abstract only stops the class
 * from being instantiated directly.
 */
public abstract class AppHelper {

    /**
     * Preference key for the set of guest device sequence strings that addGuestDeviceSeq collects
     * and uploadGuestDeviceSeqs sends.
     */
    private static final String GUEST_DEVICE_SEQ_KEY = "guestDeviceSeq";
    private static final String GUEST_LOGIN_IMAGE_KEY = "guestLoginImage";
    private static final String GUEST_NICKNAME_MSG_KEY = "guestNicknameMsg";
    /**
     * Joined with today's yyyyMMdd date to form the key, so each calendar day gets its own skip
     * flag.
     */
    private static final String SKIP_CMP_DIALOG_PREFIX = "skipCmpDialog_";
    /**
     * Preference key under which saveCustomerServices stores a JSON array string, or removes the
     * entry when given null.
     */
    private static final String CS_SERVICES_KEY = "customerservices";

    /**
     * maskMiddle uses this both as the number of characters it hides and as the shortest input it
     * will mask at all.
     */
    private static final int FULL_MASK_START = 6;

    /**
     * resetState replaces both with new empty maps instead of clearing them, so anyone holding the
     * old map reference keeps the old entries.
     */
    public static Map memoryCache = new HashMap();
    public static Map bitmapCache = new HashMap();
    /**
     * resetState sets these back to null and -1.
     */
    public static List pendingList = null;
    public static int lastIndex = -1;

    /**
     * handleDeepLink uses these when a link's scheme is not tstarcs, so they must be set before
     * such a link arrives. resetState blanks both.
     */
    public static String fallbackAction = "";
    public static String fallbackActionParam = "";

    /**
     * This flag and the flags below it through active are put back to exactly these initial values
     * by resetState.
     */
    public static boolean initialized = false;

    public static LatLng currentLocation = null;

    public static boolean loading = false;
    public static boolean refreshing = false;
    public static boolean dismissed = false;
    public static boolean firstRun = true;
    public static boolean loggingIn = false;
    public static boolean online = false;
    public static boolean busy = false;
    public static boolean enabled = true;
    public static boolean ready = true;
    public static boolean paused = false;
    public static boolean stopped = false;
    public static boolean active = true;

    /**
     * Supplies the ContractInfo entries that navigateTo hands to handleAction, plus the
     * maintenance notice checked for creditCardTransfer. resetState leaves it untouched, as it
     * does textBundles, calendar and announceInfo.
     */
    public static AppConfig appConfig = null;

    /**
     * This field and the other response objects below are set back to null by resetState on
     * logout, so every reader must handle null.
     */
    public static CategoryListResponse categoryResponse = null;

    public static VasAppliedResponse vasApplied = null;
    public static VasDiyResponse vasDiy = null;

    public static FamilyGroupResponse familyGroup = null;
    public static RelatedInfo relatedInfo = null;

    public static QuotaInfo quotaInfo = null;

    public static MgmRewardResponse mgmReward = null;
    public static HomeInfo homeInfo = null;
    public static FiveGTrialInfo fiveGTrial = null;

    /**
     * Private and only zeroed by resetState in the code shown.
     */
    private static long cacheStamp = 0L;

    public static RoamingListInfo roamingList = null;
    public static DeliveryStatusResponse deliveryStatus = null;
    public static CouponParser couponInfo = null;
    public static NotificationListResponse notificationList = null;
    public static IssueListResponse issueList = null;
    public static CardParser cardInfo = null;
    public static BillingProfile billingProfile = null;
    public static DataPlanInfo dataPlan = null;
    public static RoamingNext roamingNext = null;
    public static CustomerProfileResponse customerProfile = null;
    public static PopupConfig popupConfig = null;
    public static DeviceParser deviceInfo = null;
    public static ProductParser product = null;
    public static CategoryList categoryList = null;

    /**
     * Holds TextBundle pairs that lookupValue scans in order. The first matching key wins.
     */
    public static List textBundles = null;

    public static Calendar calendar = null;

    public static boolean collapsed = true;

    // Contract selection at login is off: a login completes with the number's own profile.
    public static final boolean IS_CONTRACT_LOGIN = false;
    /**
     * playServicesReady, accountDeletionEnabled, cmpDialogShown and visible survive resetState.
     * The other flags in this block are cleared by it.
     */
    public static boolean playServicesReady = false;
    public static boolean accountDeletionEnabled = false;
    public static boolean messageStatusLoaded = false;
    public static boolean hasUnreadNotice = false;
    public static boolean cmpDialogShown = false;
    public static boolean paymentInfoRequested = false;
    public static boolean billRequested = false;
    public static boolean userInfoRequested = false;
    public static boolean needRefreshBill = false;
    public static boolean visible = true;

    public static AnnounceInfo announceInfo = null;

    /**
     * Removal runs asynchronously. The callback throws away its Boolean result, so callers cannot
     * tell when or whether cookies were removed.
     */
    public static void clearCookies() {
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            public void handleResult(Boolean result) {
            }

            @Override
            public void onReceiveValue(Boolean result) {
                handleResult(result);
            }
        });
    }

    /**
     * Strips commas, then cuts everything from the first dot, then parses. For example, "1,234.56"
     * becomes "1234" and returns 1234. Null, empty, non-numeric or out-of-range text all return 0,
     * so 0 cannot be told apart from a parse failure. Like every static synchronized method here,
     * it locks on AppHelper.class and so serialises with the other synchronized helpers.
     */
    public static synchronized int parseIntSafe(String text) {
        try {
            if (text != null && !text.equals("")) {
                text = text.replace(",", "");
                if (text.indexOf(".") != -1) {
                    text = text.substring(0, text.indexOf("."));
                }

                return Integer.parseInt(text);
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same steps as parseIntSafe but for long. For example, "9,876,543,210.9" returns 9876543210.
     * Failures and empty input return 0.
     */
    public static synchronized long parseLongSafe(String text) {
        try {
            if (text != null && !text.equals("")) {
                text = text.replace(",", "");
                if (text.indexOf(".") != -1) {
                    text = text.substring(0, text.indexOf("."));
                }

                return Long.parseLong(text);
            } else {
                return 0L;
            }
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Keeps digits only and rewrites a leading 886 country code as a single 0. For example, "+886
     * 912-345-678" becomes "886912345678" and then "0912345678". A null argument throws inside the
     * try, and that null is returned unchanged.
     */
    public static synchronized String normalizeMsisdn(String msisdn) {
        try {
            String digits = msisdn.trim().replaceAll("\\D", "");
            if (digits.startsWith("886")) {
                msisdn = digits.replaceFirst("886", "0");
            } else {
                msisdn = digits;
            }
        } catch (Exception e) {
        }
        return msisdn;
    }

    /**
     * Linear search over textBundles. Returns "" both when the list is null and when no key
     * matches.
     */
    public static String lookupValue(String key) {
        if (textBundles != null) {
            for (int i = 0; i < textBundles.size(); i++) {
                if (((TextBundle) textBundles.get(i)).first.equals(key))
                    return ((TextBundle) textBundles.get(i)).second;
            }
        }
        return "";
    }

    /**
     * logout resets this to "" so the next announcement version will differ from the stored one.
     */
    public static void setAnnounceInfoVer(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("AnnounceInfoVer", version).commit();
    }

    public static String getAnnounceInfoVer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("AnnounceInfoVer", "");
    }

    /**
     * Returns 300000 until a value has been stored. logout clears the cache time and JSON but
     * never this duration.
     */
    public static long getLoginCacheDuration(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("appLoginCache", 300000L);
    }

    public static void setLoginCacheDuration(Context context, long duration) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("appLoginCache", duration).commit();
    }

    /**
     * Decodes the file at path downsampled toward a 120dp square, finds a JPEG quality below
     * 102400 bytes, and rewrites the same path in place. Returns false only when decoding fails. A
     * failed write is printed and still returns true.
     */
    public static synchronized boolean saveCompressedJpeg(Context context, String path) {
        Bitmap bitmap = decodeSampledBitmap(context, path, dpToPx(context, 120.0F), dpToPx(context, 120.0F));
        if (bitmap == null) {
            return false;
        }
        // Starts at 104 because each pass subtracts 5 before compressing, so the first attempt
        // uses 99. Example: 99 gives 180000 bytes, 94 gives 95000 bytes, the loop stops, and 94 is
        // reused for the file.
        int quality = 104;
        ByteArrayOutputStream buffer;
        // lower the quality step by step until the image is below 100 KB
        for (int size = 102400; size >= 102400; size = buffer.toByteArray().length) {
            // A fresh buffer on every pass, so the measured size is that of the current attempt
            // only.
            buffer = new ByteArrayOutputStream();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
        }

        try {
            FileOutputStream output = new FileOutputStream(path);
            // Compresses again at the chosen quality straight into the file, overwriting the
            // downloaded original.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Done only after the file write, because a recycled bitmap can no longer be compressed.
        bitmap.recycle();
        return true;
    }

    /**
     * Returns right away. The download and recompression run on a new thread with no completion
     * callback, so callers cannot know when the photo is ready.
     */
    public static synchronized void downloadPhoto(final Context context, final String url) {
        if (url == null) {
            return;
        }

        // The old photo is deleted on the calling thread first, so getPhotoFilePath points to a
        // missing file until the background download finishes.
        File photoFile = new File(getPhotoFilePath(context));
        if (photoFile.exists()) {
            photoFile.delete();
        }

        (new Thread() {
            @Override
            public void run() {
                // Picks the directory by the same rule as getPhotoFilePath, so the worker writes
                // to the file that path names.
                String dir;
                if (Environment.getExternalStorageState().equals("mounted")) {
                    dir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
                } else {
                    dir = context.getFilesDir().getAbsolutePath() + File.separator;
                }

                (new HttpRequest(url, "GET", true, false, null)).saveToFile(dir, "myphoto");
                // Runs on the worker thread. Because it is synchronized on AppHelper.class, it
                // blocks the other synchronized helpers while it compresses.
                AppHelper.saveCompressedJpeg(context, dir + "myphoto");
            }
        }).start();
    }

    /**
     * Uses the app-specific external files directory when storage reports "mounted", and internal
     * files otherwise. The file name is always myphoto.
     */
    public static String getPhotoFilePath(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals("mounted")) {
            path = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "myphoto";
        } else {
            path = context.getFilesDir().getAbsolutePath() + File.separator + "myphoto";
        }

        return path;
    }

    /**
     * logout resets this to 0.
     */
    public static void setLoginCacheTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("appLoginCacheTime", time).commit();
    }

    public static long getLoginCacheTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("appLoginCacheTime", 0L);
    }

    /**
     * Reads an asset as UTF-8. Every line gets "\n" appended, so non-empty output always ends in a
     * newline. On an I/O error it returns whatever was read before the failure, or "".
     */
    public static String readAssetText(Context context, String fileName) {
        String text = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                text = text + line + "\n";
            }
            reader.close();
            return text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Sums the heights of the children so the bitmap covers the whole scrollable content, not just
     * the visible window. It draws the view, tries to save a PNG to a fixed path, and returns the
     * bitmap even if saving failed.
     */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        int height = 0;
        Bitmap bitmap = null;

        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }

        bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        scrollView.draw(new Canvas(bitmap));
        FileOutputStream output = null;

        try {
            // If the file cannot be opened, output stays null and the write below is skipped.
            output = new FileOutputStream("/sdcard/screen_test.png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (output != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Writes the timestamp and the flag in two separate commits, the timestamp first, on every
     * call including when autoLogin is false.
     */
    public static void setAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong("autologintime", System.currentTimeMillis()).commit();
        preferences.edit().putBoolean("autologin", autoLogin).commit();
    }

    public static boolean isAutoLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autologin", false);
    }

    /**
     * Stored next to the login cache time. logout blanks both.
     */
    public static void setLoginCacheJson(Context context, String json) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appLoginCacheJson", json).commit();
    }

    public static String getLoginCacheJson(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appLoginCacheJson", "");
    }


    /**
     * Defaults to 3 when nothing is stored.
     */
    public static long getBannerChangeSecond(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("bannerChangeSecond", 3L);
    }

    public static void setBannerChangeSecond(Context context, long seconds) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("bannerChangeSecond", seconds).commit();
    }


    public static String getFcmToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("fcmToken", "");
    }

    /**
     * An empty token is ignored, so a stored token is never replaced by "". The upload methods
     * treat an empty stored token as "do not send".
     */
    public static void setFcmToken(Context context, String token) {
        if (token.isEmpty()) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fcmToken", token).commit();
    }

    public static void setCardNo(Context context, String cardNo) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cardno", cardNo).commit();
    }

    /**
     * Reads the file path and orientation columns from the content provider for the picked item.
     * It decodes a sampled bitmap, rotates it by the stored degrees, saves it as PNG to the photo
     * path, and returns it as a drawable. Unlike getImagePath, nothing here catches exceptions.
     */
    public static final Drawable loadGalleryImage(Context context, Intent data, int width, int height) {
        Uri uri = data.getData();
        String[] projection = new String[]{"_data", "orientation"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(projection[0]));
        int orientation = cursor.getInt(cursor.getColumnIndex(projection[1]));
        cursor.close();
        Bitmap rotatedBitmap = decodeSampledBitmap(context, path, width, height);
        // An orientation of 0 skips rotation. A value of 90, for example, turns the image a
        // quarter turn, swapping width and height.
        if (orientation > 0) {
            rotatedBitmap = rotateBitmap(rotatedBitmap, orientation);
        }

        saveBitmapToFile(context, rotatedBitmap);
        return new BitmapDrawable(context.getResources(), rotatedBitmap);
    }


    /**
     * Builds a new rotated bitmap with filtering on. The source bitmap is neither changed nor
     * recycled.
     */
    public static final Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Encodes to memory first, then writes the bytes to the photo path. File errors are printed
     * and swallowed.
     */
    public static final void saveBitmapToFile(Context context, Bitmap bitmap) {
        try {
            FileOutputStream output = new FileOutputStream(getPhotoFilePath(context));
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, buffer);
            output.write(buffer.toByteArray());
            buffer.close();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" whenever the query or cursor access fails, for example on a null cursor or a
     * missing column.
     */
    public static final String getImagePath(Context context, Intent data) {
        String path = "";

        try {
            Uri uri = data.getData();
            String[] projection = new String[]{"_data", "orientation"};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(projection[0]));
        } catch (Exception e) {
        }

        return path;
    }


    public static void setCreditExpireDate(Context context, String date) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("creditexpiredate", date).commit();
    }

    /**
     * Each list element is put into a JSONArray and stored as its string form. For a null list it
     * stores null, which SharedPreferences treats as removing the key.
     */
    public static void saveCustomerServices(Context context, List services) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        String value;
        if (services == null) {
            editor = preferences.edit();
            value = null;
        } else {
            JSONArray array = new JSONArray();
            int size = services.size();
            for (int i = 0; i < size; i++) {
                array.put(services.get(i));
            }
            editor = preferences.edit();
            value = array.toString();
        }
        editor.putString(AppHelper.CS_SERVICES_KEY, value).commit();
    }

    /**
     * Defaults to true, and logout sets it back to true.
     */
    public static void setShowDirectDebitDialog(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_direct_debit_with_credit_card_dialog", show).commit();
    }

    public static boolean isShowDirectDebitDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_direct_debit_with_credit_card_dialog", true);
    }

    /**
     * Defaults to true until explicitly cleared.
     */
    public static boolean isFtLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ftlogin", true);
    }

    public static void setFtLogin(Context context, boolean ftLogin) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ftlogin", ftLogin).commit();
    }

    /**
     * Lists every launcher activity on the device and returns the first whose package matches this
     * app, ignoring case. Returns null if none matches.
     */
    public static String getLauncherActivityName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        Iterator iterator = packageManager.queryIntentActivities(intent, 0).iterator();

        while (iterator.hasNext()) {
            ResolveInfo info = (ResolveInfo) iterator.next();
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return info.activityInfo.name;
            }
        }

        return null;
    }

    /**
     * Broadcasts the count with this app's package and launcher class. It sends nothing when no
     * launcher activity is found.
     */
    public static void updateBadgeCount(Context context, int count) {
        String className = getLauncherActivityName(context);
        if (className == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);
    }

    /**
     * Uses apply, so unlike the commit-based setters here the write finishes asynchronously.
     */
    public static void setFtGuide(Context context, boolean ftGuide) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ftguide", ftGuide).apply();
    }

    public static void setSmsPromoContent(Context context, String content) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SmsPromoContent", content).commit();
    }

    /**
     * Sends only when a push token exists and the stored set is non-empty. The set is wrapped with
     * OS type, token and OS version, encrypted, and posted with request id 5150.
     */
    public static void uploadGuestDeviceSeqs() {
        if (getFcmToken(MyApplication.getAppContext()).isEmpty() || getGuestDeviceSeqs(MyApplication.getAppContext()) == null) {
            return;
        }

        // Copied into a list for JSONArray. The order follows HashSet iteration and is therefore
        // unspecified.
        List<String> seqs = new ArrayList<>(AppHelper.getGuestDeviceSeqs(MyApplication.getAppContext()));
        if (seqs.size() < 1) {
            return;
        }
        JSONObject jdata = new JSONObject();
        JSONObject jobj = new JSONObject();
        try {
            jdata.put("seqs", new JSONArray(seqs));
            jdata.put("osType", "2");
            jdata.put("token", AppHelper.getFcmToken(MyApplication.getAppContext()));
            jdata.put("osVersion", DeviceInfo.getOsVersion());
            String sJdata = jdata.toString();
            // The same constant is passed as both IV and key. aesEncrypt returns null if that
            // string is not 16 characters long.
            String s = AppHelper.aesEncrypt("AES_KEY_16_CHARS", "AES_KEY_16_CHARS", sJdata);
            jobj.put("moduleName", "app");
            jobj.put("data", s);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the JSON building above threw, the request still goes out with whatever fields were
        // already set.
        ApiClient.sendRequest(5150, null, ApiUrls.getGuestUpdateDeviceUrl(), "POST", jobj, null);
    }

    /**
     * The key includes today's date in the default time zone, so a flag set today reads false
     * after local midnight without any cleanup.
     */
    public static boolean getSkipCmpDialogToday(Context context) {

        SimpleDateFormat formate = new SimpleDateFormat("yyyyMMdd");
        String dateToday = "";
        try {
            Date dt = new Date();
            dateToday = formate.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = AppHelper.SKIP_CMP_DIALOG_PREFIX + dateToday;
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Writes the flag under today's key only. Entries for earlier days stay in preferences.
     */
    public static void setSkipCmpDialogToday(Context context, boolean skipCmpDialog) {

        SimpleDateFormat formate = new SimpleDateFormat("yyyyMMdd");

        String dateToday = "";


        try {
            Date dt = new Date();
            dateToday = formate.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = AppHelper.SKIP_CMP_DIALOG_PREFIX + dateToday;

        sharedPreferences.edit().putBoolean(key, skipCmpDialog).commit();
    }

    /**
     * Copies the stored set before adding, because a set returned by getStringSet must not be
     * modified in place. Duplicate strings collapse, and empty strings are ignored.
     */
    public static void addGuestDeviceSeq(Context context, String s) {
        if (s.isEmpty()) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = AppHelper.GUEST_DEVICE_SEQ_KEY;
        Set<String> guestDeviceSeq;

        if (getGuestDeviceSeqs(context) == null) {
            guestDeviceSeq = new HashSet<>();
        } else {
            guestDeviceSeq = new HashSet<>(getGuestDeviceSeqs(context));
        }
        guestDeviceSeq.add(s);
        sharedPreferences.edit().putStringSet(key, guestDeviceSeq).commit();
    }

    /**
     * Returns null when the key was never written, and an empty set after clearGuestDeviceSeqs.
     */
    public static Set getGuestDeviceSeqs(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(AppHelper.GUEST_DEVICE_SEQ_KEY, null);

    }

    /**
     * Stores an empty set rather than removing the key. Later reads then return an empty set,
     * which uploadGuestDeviceSeqs skips.
     */
    public static void clearGuestDeviceSeqs(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = AppHelper.GUEST_DEVICE_SEQ_KEY;

        Set<String> guestDeviceSeq = new HashSet<>();

        sharedPreferences.edit().putStringSet(key, guestDeviceSeq).commit();
    }

    /**
     * Empty input is ignored, so it cannot blank a stored image value.
     */
    public static void setGuestLoginImage(Context context, String s) {
        if (s.isEmpty()) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppHelper.GUEST_LOGIN_IMAGE_KEY, s).commit();
    }

    public static String getGuestLoginImage(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context).getString(AppHelper.GUEST_LOGIN_IMAGE_KEY, "");

    }

    /**
     * The msisdn, pid and password pairs are plain preference entries that setLoginState fills or
     * blanks and that logout blanks.
     */
    public static String getMsisdn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("msisdn", "");
    }

    public static void setMsisdn(Context context, String msisdn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("msisdn", msisdn).commit();
    }

    public static String getPid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pid", "");
    }

    public static void setPid(Context context, String pid) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pid", pid).commit();
    }

    public static boolean isLoggedOut(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("logout", false);
    }

    public static void setLogout(Context context, boolean loggedOut) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("logout", loggedOut).commit();
    }

    public static String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
    }

    public static void setPassword(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("password", password).commit();
    }

    /**
     * Defaults to 0. logout resets it to 0.
     */
    public static int getMsgCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("msgCount", 0);
    }

    public static void setMsgCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("msgCount", count).commit();
    }

    /**
     * logout stores an empty number and a time of -1, which differs from the default of 0 that is
     * returned when nothing was ever written.
     */
    public static void setNumberExecuteMsisdn(Context context, String msisdn) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("numberExecuteMsisdn", msisdn).commit();
    }

    public static String getNumberExecuteMsisdn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("numberExecuteMsisdn", "");
    }

    public static void setNumberExecuteTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("numberExecuteTime", time).commit();
    }

    public static long getNumberExecuteTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("numberExecuteTime", 0L);
    }

    /**
     * Keys are prefixed with "search_" so search entries cannot collide with the other preference
     * keys here.
     */
    public static void saveSearchValue(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("search_" + key, value).commit();
    }

    /**
     * Empty input is ignored.
     */
    public static void setGuestNicknameMsg(Context context, String s) {

        if (s.isEmpty()) {
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppHelper.GUEST_NICKNAME_MSG_KEY, s).commit();
    }

    public static String getSearchValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("search_" + key, "");
    }

    /**
     * With remember true, copies the session's msisdn, pid and password into preferences and turns
     * auto-login on. Otherwise it blanks all three and turns it off.
     */
    public static void setLoginState(Context context, boolean remember) {
        boolean autoLogin = false;
        if (remember) {
            setMsisdn(context, AppSession.msisdn);
            setPid(context, AppSession.pid);
            setPassword(context, AppSession.password);
            autoLogin = true;
        } else {
            setMsisdn(context, "");
            setPid(context, "");
            setPassword(context, "");
        }

        setAutoLogin(context, autoLogin);
    }

    /**
     * Clears stored credentials, counters, card data, cache entries and dialog flags, notifies the
     * server, then resets in-memory state.
     */
    public static void logout(Context context) {
        setLogout(context, true);
        setLoginState(context, false);
        setMsgCount(context, 0);
        setMsisdn(context, "");
        setPid(context, "");
        setPassword(context, "");
        setCardNo(context, "");
        setCreditExpireDate(context, "");
        // The payload comes from AppSession fields, not from the preferences blanked above. It is
        // sent only if AppSession still reports a login.
        uploadPidMsisdn();
        // Runs after the upload so the static caches are cleared whether or not the upload is
        // skipped.
        resetState();
        setShowDirectDebitDialog(context, true);
        setLoginCacheTime(context, 0L);
        setLoginCacheJson(context, "");
        setNumberExecuteTime(context, -1L);
        setNumberExecuteMsisdn(context, "");
        setSkipCmpDialogToday(context, false);
        setAnnounceInfoVer(context, "");
    }


    /**
     * Puts every cache and flag listed here back to its declared initial value. appConfig,
     * textBundles, calendar, announceInfo and the flags noted at their declarations are kept.
     */
    public static void resetState() {
        memoryCache = new HashMap();
        bitmapCache = new HashMap();
        pendingList = null;
        lastIndex = -1;
        fallbackAction = "";
        fallbackActionParam = "";
        initialized = false;
        currentLocation = null;
        enabled = true;
        loading = false;
        refreshing = false;
        dismissed = false;
        firstRun = true;
        ready = true;
        loggingIn = false;
        online = false;
        busy = false;
        active = true;
        paused = false;
        stopped = false;

        categoryResponse = null;
        vasApplied = null;
        vasDiy = null;
        cacheStamp = 0L;

        familyGroup = null;
        relatedInfo = null;

        quotaInfo = null;

        roamingList = null;
        mgmReward = null;
        deliveryStatus = null;
        couponInfo = null;
        notificationList = null;
        issueList = null;
        cardInfo = null;
        homeInfo = null;
        fiveGTrial = null;
        billingProfile = null;
        dataPlan = null;
        roamingNext = null;
        customerProfile = null;
        popupConfig = null;
        deviceInfo = null;
        product = null;
        categoryList = null;
        collapsed = true;
        messageStatusLoaded = false;
        hasUnreadNotice = false;
        paymentInfoRequested = false;
        billRequested = false;
        userInfoRequested = false;
        needRefreshBill = false;
    }

    /**
     * Shows the asset text from readAssetText. A missing asset gives an empty message, not an
     * error.
     */
    public static void showAssetTextDialog(Context context, String title, String fileName) {
        String message = readAssetText(context, fileName);
        (new AlertDialog.Builder(context)).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).create().show();
    }

    /**
     * Delegates with no listener, so OK just dismisses. The dialog cannot be cancelled with back.
     */
    public static void showAlert(Context context, String title, String message) {
        showAlertWithListener(context, title, message, null);
    }

    /**
     * Not cancellable, so the dialog closes only through OK or Cancel, which call the given
     * listeners.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        (new AlertDialog.Builder(context)).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, cancelListener).create().show();
    }

    /**
     * Requires an Activity context for the window manager cast. The image loads asynchronously
     * inside a non-cancellable dialog sized to the full screen.
     */
    public static void showImageDialog(Context context, String title, String imageUrl, DialogInterface.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        AsyncImageView imageView = new AsyncImageView(context);
        imageView.setAnimateOnLoad(false);
        // Width bound is 90% of the screen width. The height bound works out to the same value: on
        // a 1080 by 1920 screen, 1920 × 0.9 × (1080 ÷ 1920) = 972, matching 1080 × 0.9.
        imageView.loadUrl(imageUrl, (int) ((double) widthPixels * 0.9D), (int) ((double) heightPixels * 0.9D * ((double) widthPixels * 1.0D / (double) heightPixels)));
        layout.addView(imageView);
        Dialog dialog = (new AlertDialog.Builder(context)).setCancelable(false).setTitle(title).setView(layout).setNegativeButton(android.R.string.ok, listener).create();
        dialog.getWindow().setLayout(widthPixels, heightPixels);
        dialog.show();
    }

    /**
     * Null, the literal "null" and "[]" all become "". Other text is trimmed. Because the "null"
     * check runs before trimming, " null " survives as "null".
     */
    public static String normalizeText(String text) {
        if (text != null && !text.equals("null")) {
            text = text.trim();
            if (text.equals("[]")) {
                text = "";
            }

            return text;
        } else {
            return "";
        }
    }

    /**
     * OK sits on the negative button slot and passes the click to the listener, which may be null.
     */
    public static void showAlertWithListener(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        (new AlertDialog.Builder(context)).setCancelable(false).setTitle(title).setMessage(message).setNegativeButton(android.R.string.ok, listener).create().show();
    }

    public static void showHtmlDialog(Context context, String title, String html) {
        showHtmlDialogFull(context, title, html, "", (DialogInterface.OnClickListener) null);
    }

    public static void showHtmlDialogWithListener(Context context, String title, String html, DialogInterface.OnClickListener listener) {
        showHtmlDialogFull(context, title, html, "", listener);
    }

    /**
     * An empty buttonText falls back to the platform OK string. HTML is loaded with JavaScript
     * enabled and no base URL, inside a non-cancellable dialog.
     */
    public static void showHtmlDialogFull(Context context, String title, String html, String buttonText, DialogInterface.OnClickListener listener) {
        if (buttonText.isEmpty()) {
            buttonText = context.getString(android.R.string.ok);
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        layout.addView(webView);
        AlertDialog.Builder builder = (new AlertDialog.Builder(context)).setCancelable(false).setTitle(title).setView(layout).setNegativeButton(buttonText, listener);
        builder.create().show();
    }

    /**
     * Because the dialog is not cancellable, the close image is the only way to dismiss it.
     */
    public static void showWebDialog(Context context, String url) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_webview, null);
        final AlertDialog dialog = (new AlertDialog.Builder(context)).setCancelable(false).setView(view).create();
        ((WebView) view.findViewById(R.id.dialogWebView)).loadUrl(url);
        ((ImageView) view.findViewById(R.id.dialogCloseButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static final void showGpsSettingsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS\u8a2d\u5b9a");
        builder.setMessage("\u4f60\u7684GPS\u672a\u555f\u52d5\uff0c\u662f\u5426\u958b\u555fGPS\u529f\u80fd");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the location settings screen before dismissing, so the dialog is closed
                // when the user returns.
                AppHelper.openLocationSettings(context);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static final void openLocationSettings(Context context) {
        context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }


    /**
     * Does nothing unless the view exists and has focus. Any failure from the input method service
     * is swallowed.
     */
    public static synchronized void hideKeyboard(Context context, View view) {
        try {
            if (view != null && view.hasFocus()) {
                InputMethodManager iMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                iMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Type 1 is Wi-Fi and 0 is mobile. Either connected network returns true. Other network types
     * are not checked.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo wifiInfo = manager.getNetworkInfo(1);
        NetworkInfo mobileInfo = manager.getNetworkInfo(0);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        return mobileInfo != null && mobileInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        boolean valid = false;
        Pattern pattern = Pattern.compile("^\\w+\\.*\\w+@(\\w+\\.){1,5}[a-zA-Z]{2,3}$");
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            valid = true;
        }

        return valid;
    }

    /**
     * Accepts 5 to 12 characters made only of ASCII letters and digits. For example, "abc12"
     * passes and "abc-12" fails.
     */
    public static boolean isValidPassword(String password) {
        boolean valid = false;
        if (password.length() >= 5 && password.length() <= 12 && !password.matches(".*[^0-9a-zA-Z].*")) {
            valid = true;
        }

        return valid;
    }

    /**
     * True only for exactly six ASCII digits.
     */
    public static boolean isSixDigits(String text) {
        boolean valid = false;
        if (text.length() == 6 && !text.matches(".*[^0-9].*")) {
            valid = true;
        }

        return valid;
    }

    /**
     * Opens the URL with ACTION_VIEW, optionally through appendAppToken. Failures such as no
     * matching app are swallowed.
     */
    public static void openUrl(Context context, String url, boolean withToken) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            if (withToken) {
                url = appendAppToken(url);
            }

            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    public static void openUrlInBrowser(Context context, String url) {
        openUrl(context, url, true);
    }

    public static void openWebView(Context context, String url) {
        openWebViewActivity(context, url, true);
    }

    /**
     * Opens the prepaid login URL from ApiUrls in an external app chosen for ACTION_VIEW.
     */
    public static synchronized void openStorePage(Context context) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(ApiUrls.getPrepaidLoginUrl(context)));
        context.startActivity(intent);
    }

    /**
     * Requires an Activity context. It starts the system settings screen with request code 0.
     */
    public static void openSettings(Context context) {
        ((Activity) context).startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
    }

    public static String appendAppToken(String url) {
        if (!AppSession.appToken.isEmpty() && !ApiUrls.getSsoTokenUrl(MyApplication.getAppContext()).isEmpty()
                && (isHostInDomain(url, "carrier-one.example") || isHostInDomain(url, "carrier-two.example")) && !url.contains("appToken=")) {
            try {
                // An encoding failure leaves url as it was.
                url = ApiUrls.getSsoTokenUrl(MyApplication.getAppContext()) + "?appToken=" + AppSession.appToken + "&ru=" + URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * Matches the exact host or any subdomain, compared lowercase. "a.carrier-one.example"
     * matches, but "carrier-one.example.net" and "xcarrier-one.example" do not.
     */
    private static boolean isHostInDomain(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Carries out a configured entry. An active message shows an alert. Otherwise a logged-in user
     * opens a browser, web view or deep link, and a logged-out user goes to MainActivity.
     * Analytics is recorded only when the method reaches the end of the try.
     */
    public static void handleAction(Context context, ContractInfo info) {
        if (info == null) {
            return;
        }
        try {
            BaseActivity activity = (BaseActivity) context;
            Intent intent;
            // When the entry is active and has a message, only the alert appears. It returns
            // before any navigation or analytics.
            if (info.activeStatus.equals("Y") && !info.message.isEmpty()) {
                activity.showAlert("提醒", info.message);
                return;
            } else {
                if (AppSession.isLoggedIn()) {
                    // check app version
                    if (!activity.checkAppVersion(info.upgradeCheckFlag)) {
                        // When the version check fails, nothing opens and no analytics event is
                        // recorded.
                        return;
                    }
                    // The browser and webview types are compared lowercased, but deeplink must
                    // match exactly.
                    if (info.type.toLowerCase().equals("browser")) {
                        openUrlInBrowser(context, info.link);
                    } else if (info.type.toLowerCase().equals("webview")) {
                        intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("gomain", false);
                        // The URL goes through the static field, which must be set before
                        // startActivity because the intent carries no URL extra.
                        WebViewActivity.url = appendAppToken(info.link);
                        context.startActivity(intent);
                    } else if (info.type.equals("deeplink") && !info.link.isEmpty()){
                        // Only the link's action parameter is used. navigateTo gets an empty
                        // actionParam and finishCurrent false.
                        Uri uri = Uri.parse(info.link);
                        navigateTo(context, uri.getQueryParameter("action"), "", false);
                    }
                } else {
                    intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    context.startActivity(intent);
                }
            }
            Analytics.trackEvent(activity.currentPageId, info.ubaAction);

        } catch (Exception e) {
            // Any exception, including a context that is not a BaseActivity or missing
            // ContractInfo fields, falls back to opening MainActivity.
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);
        }


    }

    /**
     * Sets the static WebViewActivity.url before starting. A second launch before the first reads
     * it would replace the URL. Failures are swallowed.
     */
    public static void openWebViewActivity(Context context, String url, boolean withToken) {
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            WebViewActivity.url = withToken ? appendAppToken(url) : url;
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Turns a raw link plus a type into an action and parameter for navigateTo. An empty link does
     * nothing.
     */
    public static synchronized void handleDeepLink(Context context, String link, String type) {
        if (link.isEmpty()) {
            return;
        }
        String actionParam = "";
        // These three types wrap the raw link into a tstarcs URI and also keep it in actionParam.
        // The link is appended unencoded, so its own & or = would be cut off if it were read back
        // from the query.
        if (type.equals("webView")) {
            actionParam = link;
            link = "tstarcs://?action=webView&actionParam=" + link;
        } else if (type.equals("browser")) {
            actionParam = link;
            link = "tstarcs://?action=browser&actionParam=" + link;
        } else if (type.equals("notLogin")) {
            actionParam = link;
            link = "tstarcs://?action=notLogin&actionParam=" + link;
        }

        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();

        String action;
        try {
            // actionParam is read from the query only when the type branch above left it empty.
            if (scheme != null && scheme.equals("tstarcs")) {
                action = uri.getQueryParameter("action");
                if (actionParam.isEmpty()) {
                    actionParam = uri.getQueryParameter("actionParam");
                }
            } else {
                // Any other scheme uses the static fallback pair instead of the link.
                action = fallbackAction;
                actionParam = fallbackActionParam;
            }

            // A missing action clears both values. navigateTo then falls through to its default
            // branch and opens MainActivity.
            if (action == null) {
                action = "";
                actionParam = "";
            }
        } catch (Exception e) {
            // Only action is reset here. actionParam keeps whatever value it had.
            action = "";
        }
        // Always passes finishCurrent false, so the current screen stays open.
        navigateTo(context, action, actionParam, false);
    }

    /**
     * Maps an action string to a screen. A null action does nothing. Logged-out users are limited
     * to a few actions. A fresh session uses a short table, and everything else uses the full
     * table. Unknown actions open MainActivity.
     */
    public static synchronized void navigateTo(Context context, String action, String actionParam, boolean finishCurrent) {
        if (action == null) {
            return;
        }
        // While logged out, every action except login, browser and webView goes to MainActivity.
        // With finishCurrent set, the activity stack is also finished.
        if (!AppSession.isLoggedIn() && !action.equals("login") && !action.equals("browser") && !action.equals("webView")) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            context.startActivity(mainIntent);
            if (finishCurrent && context instanceof BaseActivity) {
                ((BaseActivity) context).finishAllActivities();
            }
            return;
        }

        Intent intent = null;
        Bundle bundle;
        // On a fresh session only these actions are recognised. The entries that delegate to
        // handleAction leave intent null, so nothing else starts.
        if (((BaseActivity) context).isSessionFresh()) {
            if (action.equals("login")) {
                intent = new Intent(context, LoginCheckMsisdnActivity.class);
            } else if (action.equals("main")) {
                intent = new Intent(context, MainActivity.class);
            } else if (action.equals("mall")) {
                intent = new Intent(context, MallActivity.class);
            } else if (action.equals("myTstar")) {
                intent = new Intent(context, MyPackageActivity.class);
            } else if (action.equals("location")) {
                // Reads appConfig without a null check, so appConfig must already be loaded before
                // these actions arrive.
                handleAction(context, appConfig.location);
            } else if (action.equals("onOffNet")) {
                handleAction(context, appConfig.onOffNet);
            } else if (action.equals("cs")) {
                handleAction(context, appConfig.customerService);
            } else {
                intent = new Intent(context, MainActivity.class);
            }

            if (intent != null) {
                context.startActivity(intent);
                if (finishCurrent && context instanceof BaseActivity) {
                    ((BaseActivity) context).finishAllActivities();
                }
            }

            return;
        }

        // Full action table. Exceptions anywhere in it, including a null appConfig, are swallowed,
        // and nothing opens.
        try {
            if (action.equals("webView")) {
                intent = new Intent();
                intent.setClass(context, WebViewActivity.class);
                // Web view and browser targets go through appendAppToken.
                WebViewActivity.url = appendAppToken(actionParam);
            } else if (action.equals("browser")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(appendAppToken(actionParam)));
            } else if (action.equals("notLogin")) {
                intent = new Intent("android.intent.action.VIEW");
                // notLogin opens the parameter as given, without a token.
                intent.setData(Uri.parse(actionParam));
            } else if (action.equals("login")) {
                intent = new Intent(context, LoginCheckMsisdnActivity.class);
            } else if (action.equals("mall")) {
                intent = new Intent(context, MallActivity.class);
            } else if (action.equals("myTstar")) {
                intent = new Intent(context, MyPackageActivity.class);
            } else if (action.equals("myService")) {
                intent = new Intent(context, MyPackageActivity.class);
                bundle = new Bundle();
                bundle.putString("tab", "myTstarService");
                intent.putExtras(bundle);
            } else if (action.equals("myBenefit")) {
                intent = new Intent(context, MyPackageActivity.class);
                bundle = new Bundle();
                bundle.putString("tab", "myTstarBenefit");
                intent.putExtras(bundle);
            } else if (action.equals("roaming")) {
                intent = new Intent(context, MyPackageActivity.class);
                bundle = new Bundle();
                bundle.putString("tab", "myTstarRoaming");
                intent.putExtras(bundle);
            } else if (action.equals("billing")) {
                intent = new Intent(context, MyBillActivity.class);
            } else if (action.equals("basicService")) {
                intent = new Intent(context, BasicServiceActivity.class);
            } else if (action.equals("ticketQuery")) {
                // These handleAction branches return immediately. location does not return, but
                // its intent stays null, so nothing further starts.
                handleAction(context, appConfig.ticketQuery);
                return;
            } else if (action.equals("volte")) {
                intent = new Intent(context, VoLteActivity.class);
            } else if (action.equals("message")) {
                intent = new Intent(context, MessageCenterActivity.class);
            } else if (action.equals("creditCardTransfer")) {
                // When the maintenance flag is "Y", a notice is shown and intent stays null, so
                // the debit screen is not opened.
                AppConfig config = appConfig;
                if (config != null && config.ctcbMaintain.flag.equals("Y")) {
                    (new AlertDialog.Builder(context)).setTitle(appConfig.ctcbMaintain.detail).setMessage(appConfig.ctcbMaintain.message).setNegativeButton(android.R.string.ok, (DialogInterface.OnClickListener) null).setCancelable(false).create().show();
                } else {
                    intent = new Intent(context, DirectDebitWithCreditCardActivity.class);
                }
            } else if (action.equals("contractTerm")) {
                intent = new Intent(context, ContractTermActivity.class);
            } else if (action.equals("ivrQualify")) {
                intent = new Intent(context, MyProjectActivity.class);
            } else if (action.equals("contract")) {
                intent = new Intent(context, MyProjectActivity.class);
            } else if (action.equals("eBillApply")) {
                intent = new Intent(context, MyPackageActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("isEbill", true);
                intent.putExtras(bundle);
            } else if (action.equals("tclub")) {
                intent = new Intent(context, TclubActivity.class);
            } else if (action.equals("main")) {
                intent = new Intent(context, MainActivity.class);
            } else if (action.equals("memberCenter")) {
                intent = new Intent(context, MemberCenterActivity.class);
            } else if (action.equals("cs")) {
                handleAction(context, appConfig.customerService);
                return;
            } else if (action.equals("vas")) {
                intent = new Intent(context, ApplyServiceActivity.class);
                intent.putExtra("intentAction", "vas");
            } else if (action.equals("rt")) {
                intent = new Intent(context, ApplyServiceActivity.class);
                intent.putExtra("intentAction", "rt");
            } else if (action.equals("ec")) {
                intent = new Intent(context, ApplyServiceActivity.class);
                intent.putExtra("intentAction", "ec");
            } else if (action.equals("vasSvcList")) {
                intent = new Intent(context, AddValueService.class);
            } else if (action.equals("dcbQuota")) {
                intent = new Intent(context, UserQuotaActivity.class);
            } else if (action.equals("addrSetting")) {
                intent = new Intent(context, MemberCenterActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("isChangeAddress", true);
                intent.putExtras(bundle);
            } else if (action.equals("paymentHistory")) {
                intent = new Intent(context, MyBillActivity.class);
                intent.putExtra("intentAction", "paymentHistory");
            } else if (action.equals("billTypeSetting")) {
                intent = new Intent(context, MemberCenterActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("isChangeBillType", true);
                intent.putExtras(bundle);
            } else if (action.equals("cs_msg")) {
                intent = new Intent(context, MessageCenterActivity.class);
                intent.putExtra("intentAction", "cs_msg");
            } else if (action.equals("onOffNet")) {
                handleAction(context, appConfig.onOffNet);
                return;
            } else if (action.equals("location")) {
                handleAction(context, appConfig.location);
            } else {
                // Any unrecognised action opens MainActivity.
                intent = new Intent(context, MainActivity.class);
            }

            // finishAllActivities runs only after the new activity has been started and only when
            // the caller asked for it.
            if (intent != null) {
                context.startActivity(intent);
                if (finishCurrent && context instanceof BaseActivity) {
                    ((BaseActivity) context).finishAllActivities();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flag 65536 limits the lookup to default-category handlers. Each matching package gets read
     * and write permission (1 | 2) on the URI.
     */
    public static void grantUriPermissions(Context context, Uri uri, Intent intent) {
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 65536)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, 3);
        }
    }

    /**
     * Adds a 25dp square icon with a 5dp right margin. The default VAS drawable shows until the
     * URL loads.
     */
    public static void addIconView(Context context, ViewGroup container, String url) {
        AsyncImageView imageView = new AsyncImageView(context, R.drawable.default_icon_vas);
        int size = AppHelper.dpToPx(context, 25.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0, 0, AppHelper.dpToPx(context, 5.0F), 0);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.loadUrl(url, size, size);
        imageView.setAnimateOnLoad(false);
        container.addView(imageView);
    }

    /**
     * Unit 1 is dp. The result is truncated, not rounded; for example, 25dp at density 2.0 gives
     * 50 pixels.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses Android's built-in email pattern, not isValidEmail's regex, so the two checks can
     * disagree on the same address.
     */
    public static boolean isEmailAddress(CharSequence text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Encodes the content as CODE_39 at the requested size with a UTF-8 hint. It returns null on
     * any encoding failure, such as characters CODE_39 cannot represent.
     */
    public static synchronized Bitmap createBarcode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>(2);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_39, width, height, hints);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    // Pixels are stored row-major at y × width + x. Set cells become opaque black
                    // and unset cells opaque white.
                    pixels[offset + x] = matrix.get(x, y) ? -16777216 : -1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws four random digits in random colours on a 100 by 40 light-grey bitmap. It appends them
     * to holder.text so the caller can compare input against the drawn code.
     */
    public static synchronized BitmapHolder createCaptcha() {
        BitmapHolder holder = new BitmapHolder();
        holder.image = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        Paint paint = new Paint();
        canvas.setBitmap(holder.image);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(255, 240, 240, 240);
        Random random = new Random();
        paint.setTextSize(25.0F);
        for (int i = 0; i < 4; i++) {
            String digit = "" + random.nextInt(9);
            paint.setARGB(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
            // Each digit's x position advances by the width of "9", starting at 20, on a baseline
            // at 30.
            canvas.drawText(digit, 20 + i * paint.measureText("9"), 30, paint);
            holder.text = holder.text + digit;
        }
        return holder;
    }

    /**
     * Takes the last path segment and drops "watch?". It reads the v query value, or uses the
     * whole segment, and builds the thumbnail URL. For example, a watch?v=abc123 link and a short
     * link ending in abc123 both give the id abc123. Any failure returns "".
     */
    public static synchronized String getYoutubeThumbnail(String url) {
        String thumbnail = "";

        try {
            String videoPart = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (videoPart.startsWith("watch?")) {
                videoPart = videoPart.replace("watch?", "");
            }

            HashMap query = parseQueryString(videoPart);
            String videoId = (String) query.get("v");
            if (videoId == null || videoId.equals("")) {
                videoId = videoPart;
            }

            thumbnail = "http://i.ytimg.com/vi/" + videoId + "/0.jpg";
        } catch (Exception e) {
        }
        return thumbnail;
    }

    /**
     * Uses AES in CBC mode with PKCS5 padding in encrypt mode, and returns Base64 without line
     * breaks. It returns null when the key is not 16 characters long and "" on any cipher error,
     * so callers see two different failure values. The IV must also be 16 bytes.
     */
    public static synchronized String aesEncrypt(String iv, String key, String plainText) {
        try {
            if (key != null && key.length() == 16) {
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(1, keySpec, ivSpec);
                byte[] encrypted = cipher.doFinal(plainText.getBytes());
                return Base64.encodeToString(encrypted, 2);
            } else {
                return null;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Hashes the UTF-8 bytes. Each byte is masked to 0–255 and padded to two hex digits, so byte
     * 0x0A gives "0a" and the result is always 32 lowercase characters.
     */
    public static synchronized String getMd5HexString(String text) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder builder = new StringBuilder(digest.length * 2);
        int length = digest.length;

        for (int i = 0; i < length; i++) {
            byte value = digest[i];
            String hex = Integer.toHexString(value & 255);
            if (hex.length() < 2) {
                builder.append("0");
            }

            builder.append(hex);
        }

        return builder.toString();
    }

    /**
     * Splits on & and then =. "v=abc&t=10" gives {v=abc, t=10}, and "a=b=c" keeps only a→b. Pairs
     * without a value are dropped, and later duplicates overwrite earlier ones.
     */
    public static synchronized HashMap parseQueryString(String query) {
        HashMap result = new HashMap();
        String[] pairs = query.split("&");

        for (int i = 0; i < pairs.length; i++) {
            String[] parts = pairs[i].split("=");
            if (parts.length >= 2) {
                result.put(parts[0], parts[1]);
            }
        }

        return result;
    }

    /**
     * Deletes an existing target, then copies in 1024-byte chunks until read returns 0 or less.
     * Returns false when the source is missing or any exception occurs.
     */
    public static synchronized boolean copyFile(File source, File target) {
        try {
            if (source.exists()) {
                if (target.exists()) {
                    target.delete();
                }

                FileInputStream input = new FileInputStream(source);
                FileOutputStream output = new FileOutputStream(target);
                byte[] buffer = new byte[1024];

                while (true) {
                    int read;
                    if ((read = input.read(buffer)) <= 0) {
                        input.close();
                        output.close();
                        break;
                    }

                    output.write(buffer, 0, read);
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * First decodes only the bounds. Then it picks a sample size from the width ratio, or from the
     * height ratio if the width ratio is not above 1, and decodes for real. Returns null for
     * unreadable files or on out-of-memory. Passing -1 for both bounds decodes at full size.
     */
    public static Bitmap decodeSampledBitmap(Context context, String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outHeight != -1) {
                int outWidth = options.outWidth;
                if (outWidth != -1) {
                    if (width != -1 || height != -1) {
                        // Integer division happens before Math.round, so ratios truncate. For
                        // example, a 1000-pixel width against 300 gives 3, and the image is
                        // decoded at a third of its size.
                        int widthRatio = Math.round(outWidth / width);
                        int heightRatio = Math.round(options.outHeight / height);
                        if (widthRatio > 1) {
                            options.inSampleSize = widthRatio;
                        } else if (heightRatio > 1) {
                            options.inSampleSize = heightRatio;
                        } else {
                            options.inSampleSize = 1;
                        }
                    } else {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    return BitmapFactory.decodeFile(path, options);
                }
            }
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Formats with grouping and at most two decimals, rounding half up, and drops trailing zeros.
     * For example, "1234.567" gives "1,234.57" and "12.50" gives "12.5". Unparseable input returns
     * "".
     */
    public static String formatDecimal(String text) {
        try {
            double value = Double.parseDouble(text);
            DecimalFormat format = new DecimalFormat("#,###.##");
            format.setRoundingMode(RoundingMode.HALF_UP);
            return format.format(value);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats integers with grouping, so "1234567" gives "1,234,567". Text that is not an int,
     * such as "12.5", comes back unchanged. Empty input gives "".
     */
    public static synchronized String formatNumberString(String text) {
        if (text.isEmpty()) {
            return "";
        } else {
            try {
                text = formatInt(Integer.parseInt(text));
            } catch (Exception e) {
            }

            return text;
        }
    }

    /**
     * If formatting throws, it falls back to the plain decimal string.
     */
    public static synchronized String formatInt(int value) {
        String text;
        try {
            DecimalFormat format = new DecimalFormat("#,###");
            text = format.format(value);
        } catch (Exception e) {
            text = "" + value;
        }

        return text;
    }

    /**
     * Status code 0 is success. Any other status, such as missing or outdated services, returns
     * false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        boolean available = false;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            available = true;
        }

        return available;
    }

    /**
     * Requires a push token and either a login or a known msisdn. The session identifiers and
     * device details are encrypted and posted with request id 5098.
     */
    public static void uploadAccountInfo() {
        if (getFcmToken(MyApplication.getAppContext()).isEmpty() || !(AppSession.isLoggedIn() || AppSession.hasMsisdn()))
            return;
        JSONObject jdata = new JSONObject();
        JSONObject jobj = new JSONObject();
        try {
            jdata.put("pid", AppSession.pid);
            jdata.put("uid", AppSession.uid);
            jdata.put("msisdn", AppSession.msisdn);
            jdata.put("contractId", AppSession.contractId);
            jdata.put("osType", "2");
            jdata.put("token", getFcmToken(MyApplication.getAppContext()));
            jdata.put("deviceId", DeviceInfo.getDeviceId());
            jdata.put("appVersion", DeviceInfo.getAppVersion());
            jdata.put("deviceModel", DeviceInfo.getDeviceModel());
            jdata.put("osVersion", DeviceInfo.getOsVersion());
            String aesKey = "AES_KEY_16_CHARS";
            String sData = AppHelper.aesEncrypt(aesKey, aesKey, jdata.toString());
            jobj.put("moduleName", "app");
            jobj.put("data", sData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5098, null, ApiUrls.getDeviceRegisterUrl(), "POST", jobj, null);
    }

    /**
     * Requires a push token and a login. The session's msisdn and pid are encrypted and posted to
     * the device-logout URL with request id 5099.
     */
    public static void uploadPidMsisdn() {

        if (getFcmToken(MyApplication.getAppContext()).isEmpty() || !AppSession.isLoggedIn())
            return;

        JSONObject jdata = new JSONObject();
        JSONObject jobj = new JSONObject();
        try {
            jdata.put("msisdn", AppSession.msisdn);
            jdata.put("pid", AppSession.pid);
            jdata.put("osType", "2");
            String sJdata = jdata.toString();
            String s = AppHelper.aesEncrypt("AES_KEY_16_CHARS", "AES_KEY_16_CHARS", sJdata);
            jobj.put("moduleName", "app");
            jobj.put("data", s);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.sendRequest(5099, null, ApiUrls.getDeviceLogoutUrl(), "POST", jobj, null);
    }

    /**
     * True if either the GPS or the network location provider is on.
     */
    public static synchronized boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService("location");
        boolean gpsEnabled = manager.isProviderEnabled("gps");
        boolean networkEnabled = manager.isProviderEnabled("network");
        return gpsEnabled || networkEnabled;
    }

    /**
     * Hides six characters roughly in the middle. For "0912345678", start = min(4/2 + 1, 4) = 3,
     * giving "091******8". A six-character input becomes all asterisks. Inputs shorter than six
     * come back unchanged.
     */
    public static synchronized String maskMiddle(String text) {
        if (text.length() < FULL_MASK_START) {
            return text;
        } else {
            int start = Math.min((text.length() - FULL_MASK_START) / 2 + 1, text.length() - FULL_MASK_START);
            return text.substring(0, start) + "******" + text.substring(start + FULL_MASK_START, text.length());
        }
    }

    /**
     * Replaces the last four characters with four asterisks, so "12345678" gives "1234****". Four
     * characters or fewer are returned unchanged.
     */
    public static synchronized String maskLast4(String text) {
        int length = text.length();
        if (length <= 4) {
            return text;
        } else {
            StringBuilder builder = new StringBuilder(text.substring(0, length - 4));
            builder.append("************".substring(0, 4));
            return builder.toString();
        }
    }

    /**
     * Only strings of nine or more ASCII digits are masked, at indexes 5 to 7. For example,
     * "0912345678" gives "09123***78". Anything else, including null, is returned as is.
     */
    public static synchronized String maskDigits(String text) {
        if (text != null && text.matches("^[0-9]{9,}$")) {
            char[] chars = text.toCharArray();
            chars[7] = '*';
            chars[6] = '*';
            chars[5] = '*';
            return new String(chars);
        } else {
            return text;
        }
    }

    /**
     * A null response counts as 0. Otherwise it counts notifications whose read flag is false.
     */
    public static int countUnreadMessages(NotificationListResponse response) {
        if (response == null) {
            return 0;
        } else {
            int unread = 0;

            for (int i = 0; i < response.notifications.size(); i++) {
                if (!((MessageItem) response.notifications.get(i)).read) {
                    unread++;
                }
            }

            return unread;
        }
    }

    /**
     * Same count as countUnreadMessages, but for issues and their isRead flag.
     */
    public static int countUnreadItems(IssueListResponse response) {
        if (response == null) {
            return 0;
        } else {
            int unread = 0;

            for (int i = 0; i < response.issues.size(); i++) {
                if (!((IssueItem) response.issues.get(i)).isRead) {
                    unread++;
                }
            }

            return unread;
        }
    }

    /**
     * Encodes with the platform default charset, which is UTF-8 on Android, and compares character
     * counts. Any character needing more than one byte makes the lengths differ and returns false.
     */
    public static synchronized boolean isAscii(String text) {
        boolean ascii = false;

        try {
            if (text.length() == (new String(text.getBytes(), "ISO-8859-1")).length()) {
                ascii = true;
            }
        } catch (Exception e) {
        }

        return ascii;
    }

    /**
     * Highlights every non-overlapping match left to right, using exclusive-exclusive spans. For
     * example, keyword "aa" in "aaaa" marks 0–2 and 2–4. A null or empty keyword sets the plain
     * text.
     */
    public static synchronized void setHighlightedText(TextView textView, String text, String keyword, int color) {
        if (keyword != null && !"".equals(keyword)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int end = 0;

            int start;
            try {
                while ((start = text.indexOf(keyword, end)) != -1) {
                    end = keyword.length() + start;
                    builder.setSpan(new BackgroundColorSpan(color), start, end, 33);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            textView.setText(builder);
        } else {
            textView.setText(text);
        }
    }
}
