package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velvirix.gadhadataluka.R;

import callbacks.ExitListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: the API address, network and keyboard checks, dialogs, the
 * server's date strings and the folder that saved images go to.
 */
public class AppUtils {

    /**
     * Base URL of the JSON API; request paths such as "GetAllNews" are appended directly, so it
     * ends with a slash. A setting that points the app at the API on this machine; tests and the
     * start command assign the stand-in server's URL.
     */
    public static String baseUrl = "http://127.0.0.1:8080/";

    /**
     * Folder under the shared Pictures directory that downloaded images are saved in.
     */
    private static final String APP_FOLDER = "GadhadaTaluka";

    /**
     * Dates from the server, in the device's default time zone (the zone the requests name).
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy, hh:mm a";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Hides the soft keyboard. A null view falls back to the focused view, then the window.
     */
    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) return;
        if (view == null) view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the view and opens the soft keyboard for it once the view is laid out.
     */
    public static void focusAndShowKeyboard(final View view, Activity activity) {
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        if (inputMethodManager == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Shows the message in a plain dialog with an OK button. Nothing is shown for a finishing
     * activity, which has no window left to show it in.
     */
    public static void showMessageDialog(Context context, Resources resources, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Asks whether to leave the app. OK calls listener.onExit(); Cancel, back or a tap outside calls
     * listener.onCancel().
     */
    public static void showExitDialog(Activity activity, Resources resources, final ExitListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(resources.getString(R.string.msg_exit));
        builder.setPositiveButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onExit();
            }
        });
        builder.setNegativeButton(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onCancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        builder.show();
    }

    /**
     * True only for exactly ten ASCII digits, e.g. "9876543210".
     */
    public static boolean isTenDigits(String text) {
        return text != null && text.matches("[0-9]{10}");
    }

    /**
     * "2024-03-05 14:07:00" gives "05 Mar 2024, 02:07 PM". Text that does not parse is returned
     * unchanged.
     */
    public static String formatDate(String date) {
        Date parsed = parseServerDate(date);
        if (parsed == null) return date;
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(parsed);
    }

    /**
     * "just now" under a minute, then "N minutes ago", "N hours ago" and "N days ago" ("1 minute
     * ago" and so on in the singular); from a week on, and for times more than a minute ahead of
     * now, the formatted date. Text that does not parse is returned unchanged.
     */
    public static String timeAgo(String date) {
        Date parsed = parseServerDate(date);
        if (parsed == null) return date;

        long elapsed = System.currentTimeMillis() - parsed.getTime();
        // A server clock up to a minute ahead still counts as now.
        if (elapsed < -MINUTE || elapsed >= WEEK) {
            return formatDate(date);
        } else if (elapsed < MINUTE) {
            return "just now";
        } else if (elapsed < HOUR) {
            long minutes = elapsed / MINUTE;
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        } else if (elapsed < DAY) {
            long hours = elapsed / HOUR;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        } else {
            long days = elapsed / DAY;
            return days + (days == 1 ? " day ago" : " days ago");
        }
    }

    private static Date parseServerDate(String date) {
        if (date == null) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The folder that saved images go to, ending with a separator so a file name can be appended.
     */
    public static String getAppFolderPath() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return pictures.getAbsolutePath() + File.separator + APP_FOLDER + File.separator;
    }

    /**
     * Creates the app folder when missing. True when it exists afterwards.
     */
    public static boolean createAppDirectory() {
        File folder = new File(getAppFolderPath());
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Deletes the file at the path. True when a file was deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null || path.equals("")) return false;
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
