package com.galvera.bm.vanividhyashram.utils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.imageloader.FileCache;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.landerix.Attachment;
import org.landerix.MsgInfo;
import org.landerix.Participant;
import org.landerix.Payment;
import org.landerix.RequestResponse;
import org.landerix.Task;

/**
 * Static helpers shared by the screens, the services and the sync adapter. Every database write
 * goes through DBHandler, so that the content observer starts the sync to the server.
 */
public class Util {

    private static String TAG = "Util";

    // Shared preferences

    /**
     * Returns "" when the key is absent.
     */
    public static String retrieveFromSharedPrefrence(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void storeIntoSharedPrefrence(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void removeSharedPreference(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Whether the splash screen is shown before the main screen; false when never stored.
     */
    public static boolean retrieveBooleanSharedPrefrence(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SPLASH", false);
    }

    /**
     * The chosen action bar colour, or with statusBar the status bar colour; 0 when none was
     * chosen.
     */
    public static int retrieveColorFromSharedPrefrence(Context context, boolean statusBar) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(statusBar ? "STATUSBARCOLOR" : "ACTIONBARCOLOR", 0);
    }

    // Server

    /**
     * Posts the form field paramName holding the RequestResponse envelope {txnCode: reqCode,
     * txnMsg: json} and returns the reply body. Returns "CONNECTEXP" when the server cannot be
     * reached and "EXCEPTION" on any other failure. StaticValues.serverStatusCode gets the HTTP
     * status.
     */
    public static String executeHttpPost(String url, String paramName, String json, Context context, String reqCode) {
        HttpURLConnection connection = null;
        try {
            RequestResponse requestResponse = RequestResponse.getInstance();
            requestResponse.setTxnCode(reqCode);
            requestResponse.setTxnMsg(json);
            byte[] body = (paramName + "=" + URLEncoder.encode(Converter.convertRequestResponseToJson(requestResponse), "UTF-8")).getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                connection.connect();
            } catch (ConnectException | UnknownHostException | SocketTimeoutException e) {
                Log.e(TAG, "executeHttpPost connect exp : " + e.toString());
                return "CONNECTEXP";
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            StaticValues.serverStatusCode = connection.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            return result.toString();
        } catch (Exception e) {
            Log.e(TAG, "executeHttpPost exp : " + e.toString());
            return "EXCEPTION";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Screens

    /**
     * Shows the message with an OK button. Callers on other threads are served too: the dialog is
     * posted to the main thread.
     */
    public static void messageShow(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.app_name));
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    public static void goToIntent(Activity activity, Class<?> activityClass, boolean finish) {
        activity.startActivity(new Intent(activity, activityClass));
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Removes the new-messages notification.
     */
    public static void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(StaticValues.NOTIFICATION_ID);
    }

    /**
     * Gives the action bar and the status bar the stored colours, if any was chosen.
     */
    public static void changeActionBarColor(ActionBar actionBar, Activity activity) {
        if (retrieveColorFromSharedPrefrence(activity, false) != 0) {
            actionBar.setBackgroundDrawable(new ColorDrawable(retrieveColorFromSharedPrefrence(activity, false)));
            if (Build.VERSION.SDK_INT >= 21) {
                activity.getWindow().setStatusBarColor(retrieveColorFromSharedPrefrence(activity, true));
            }
        }
    }

    /**
     * Puts the new-message badge (notificationLayout with notiyCountNumber) at the end of the
     * action bar, next to the back button and the title.
     */
    public static void actionBarSettingsBackButton(ActionBar actionBar) {
        actionBar.setCustomView(LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.actionbar_custom_view, null),
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Colour of a task state: N assigned, P in progress, C completed.
     */
    public static int getColorCode(String status, Context context) {
        int color = R.color.red;
        if (status.equalsIgnoreCase("P")) {
            color = R.color.blue;
        } else if (status.equalsIgnoreCase("C")) {
            color = R.color.greenDark;
        }
        return ContextCompat.getColor(context, color);
    }

    /**
     * Colour of the days left to an event: past, today, tomorrow or later.
     */
    public static int getIntColorCode(int daysLeft, Context context) {
        int color = R.color.blue;
        if (daysLeft < 0) {
            color = R.color.greenDark;
        } else if (daysLeft == 0) {
            color = R.color.redDark;
        } else if (daysLeft == 1) {
            color = R.color.red;
        }
        return ContextCompat.getColor(context, color);
    }

    public static String stringCapitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * "1500" gives "1,500.00"; an amount that is no number comes back as it is.
     */
    public static String cashFormat(String amount) {
        try {
            return new DecimalFormat("#,##0.00").format(Double.parseDouble(amount));
        } catch (Exception e) {
            return amount;
        }
    }

    public static String checkNullString(String text) {
        return text == null ? "" : text;
    }

    /**
     * The payment is made: OK closes the payment screen.
     */
    public static void paymentConfirmationAlertDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Payment Confirmation");
        builder.setMessage("Your payment has been made successfully.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.show();
    }

    /**
     * Asks to confirm the cancellation; YES closes the screen when finish is set, NO stays.
     */
    public static void cancelPaymentAlertDialog(final Activity activity, String message, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finish) {
                    activity.finish();
                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers the states that follow the current one (N: in progress or completed, P: completed).
     * The chosen one is written to task_tb for the sync and shown in statusView.
     */
    public static void showTaskStatusUpdate(final Context context, String status, final TextView statusView, final Task task) {
        final String[] labels = status.equalsIgnoreCase("P") ? new String[]{"COMPLETED"} : new String[]{"IN PROGRESS", "COMPLETED"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update task status");
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newStatus = labels[which].equals("COMPLETED") ? "C" : "P";
                updateMessages("task_tb", new Task(task.getMsgid(), task.getJid(), newStatus, null, "N"), context, true);
                statusView.setText(labels[which]);
                statusView.setTextColor(getColorCode(newStatus, context));
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // Device and system

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * info "deviceid" gives the phone's device id; "" when it cannot be read.
     */
    public static String getDeviceInfo(Context context, String info) {
        String value = "";
        try {
            if (info.equals("deviceid")) {
                value = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceInfo exp : " + e.toString());
        }
        return value;
    }

    public static boolean isAccountExist(Context context) {
        return AccountManager.get(context).getAccountsByType(StaticValues.ACCOUNT_TYPE).length > 0;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the app folder, or with sub the folder of that name in it ("/Images"), and returns
     * its path.
     */
    public static String createDirIfNotExists(String sub) {
        File dir = new File(Environment.getExternalStorageDirectory() + StaticValues.DIRECTORY_PATH + checkNullString(sub));
        dir.mkdirs();
        return dir.getPath();
    }

    // Rows

    /**
     * The attachment of the message; an empty one when there is none.
     */
    public static Attachment loadAttachment(String msgId, Context context) {
        return Converter.convertJsonToAttachment(DBHandler.selectHandler("attachment_tb", null, StaticValues.getAttachmentBasedOnMsgId,
                new String[]{msgId}, StaticValues.RawQuery, true, false, false, context));
    }

    /**
     * The task_tb row of the message; an empty task when there is none.
     */
    public static Task loadTask(String msgId, Context context) {
        return Converter.convertJsonToTask(DBHandler.selectHandler("task_tb", null, StaticValues.getMsgBasedOnID,
                new String[]{msgId}, null, true, false, false, context));
    }

    /**
     * The event_tb row of the message; an empty one when there is none.
     */
    public static Task loadEvent(String msgId, Context context) {
        return Converter.convertJsonToTask(DBHandler.selectHandler("event_tb", null, StaticValues.getEventsBasedOnId,
                new String[]{msgId}, StaticValues.RawQuery, true, false, false, context));
    }

    /**
     * The payment_tb row of the message; an empty payment when there is none.
     */
    public static Payment loadPayment(String msgId, Context context) {
        return Converter.gson.fromJson(DBHandler.selectHandler("payment_tb", null, StaticValues.getMsgBasedOnID,
                new String[]{msgId}, null, true, false, false, context), Payment.class);
    }

    /**
     * Task messages not yet completed, oldest first.
     */
    public static ArrayList<MsgInfo> loadPendingTask(Context context) {
        return Converter.convertJsonToArrayListOfMsgInfo(DBHandler.selectHandler("msginfo_tb", null, StaticValues.getPendingTask,
                null, StaticValues.RawQuery, false, false, false, context));
    }

    /**
     * Payment messages not paid yet whose due date (yyyy/MM/dd) is today or later.
     */
    public static ArrayList<MsgInfo> loadPendingPayments(Context context) {
        return Converter.convertJsonToArrayListOfMsgInfo(DBHandler.selectHandler("msginfo_tb", null,
                "select msg.* from msginfo_tb msg, payment_tb pay where pay.msgid=msg.msgid and pay.status!=? and replace(pay.dueDate,'/','-')>=?",
                new String[]{"P", DatePickerUtil.getCurrentDateOnly()}, StaticValues.RawQuery, false, false, false, context));
    }

    /**
     * The group participants (type G): the chat rooms to join.
     */
    public static ArrayList<Participant> getGroups(Context context) {
        return Converter.convertJsonToArrayListOfParticipant(DBHandler.selectHandler("participant_tb", null, StaticValues.getGroupBasedOnType,
                new String[]{"G"}, null, false, false, false, context));
    }

    /**
     * The column (e.g. {"type"} or {"name"}) of the participant with this jid; "" when unknown.
     */
    public static String getTypeOrNameBasedOnJID(String jid, Context context, String[] column) {
        return checkNullString(DBHandler.selectHandler("participant_tb", column, StaticValues.getTypeBasedOnJid,
                new String[]{jid}, null, false, false, true, context));
    }

    /**
     * The message(s) that the reply subMsgId answers, comma separated; null when none.
     */
    public static String getMsgIdsBasedOnSubMsgid(String subMsgId, Context context) {
        return DBHandler.selectHandler("conversation_tb", null, StaticValues.getmsgIdsFromConversionTB,
                new String[]{subMsgId}, StaticValues.RawQuery, false, true, false, context);
    }

    public static void insertAttachTable(Context context, Attachment attachment) {
        DBHandler.insertHandler("attachment_tb", Converter.convertAttachmentToJson(attachment), context);
    }

    /**
     * Updates the non-null fields of the attachment row of its msgid.
     */
    public static void updateAttachmentTb(Attachment attachment, Context context) {
        DBHandler.updateAndDeleteHandler("attachment_tb", Converter.convertAttachmentToJson(attachment), StaticValues.getMsgBasedOnID,
                new String[]{attachment.getMsgid()}, true, context);
    }

    /**
     * Writes the non-null fields of task to its row of table (task_tb or event_tb); with update
     * false the row is deleted.
     */
    public static void updateMessages(String table, Task task, Context context, boolean update) {
        DBHandler.updateAndDeleteHandler(table, Converter.convertTaskToJson(task), StaticValues.getMsgBasedOnID,
                new String[]{task.getMsgid()}, update, context);
    }

    /**
     * Sets the payment status (P paid, C cancelled, E expired) for the sync; P also records today
     * as the payment date.
     */
    public static void updatePaymentMessages(Context context, String msgId, String status) {
        Payment payment = new Payment(null, msgId, null, null, status.equals("P") ? DatePickerUtil.getCurrentDateOnly() : null, status, null, "N");
        DBHandler.updateAndDeleteHandler("payment_tb", Converter.gson.toJson(payment), StaticValues.getMsgBasedOnID,
                new String[]{msgId}, true, context);
    }

    /**
     * Marks the message read; the sync then tells the server (202).
     */
    public static void updateReadMessage(MsgInfo msgInfo, Context context) {
        MsgInfo info = new MsgInfo();
        info.setReadStatus("R");
        info.setSync("N");
        DBHandler.updateAndDeleteHandler("msginfo_tb", Converter.convertMsgInfoToJson(info), StaticValues.updateReadStatus,
                new String[]{msgInfo.getMsgid()}, true, context);
    }

    /**
     * Marks a received message (msgStatus I or D) as seen, so that it counts as new no more.
     */
    public static void updateSenderMessages(MsgInfo msgInfo, Context context, boolean seen) {
        MsgInfo info = new MsgInfo();
        info.setMsgStatus("R");
        DBHandler.updateAndDeleteHandler("msginfo_tb", Converter.convertMsgInfoToJson(info), StaticValues.getMsgBasedOnID,
                new String[]{msgInfo.getMsgid()}, true, context);
    }

    /**
     * The value of key, or "" when absent.
     */
    public static String parseJSON(JSONObject json, String key) {
        return json.optString(key);
    }

    // Files

    /**
     * The mime type from the file's extension; null when unknown.
     */
    public static String getMimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path).replace(".", "").toLowerCase());
    }

    /**
     * The extension with its dot (".jpg"); "" when there is none.
     */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot);
    }

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * True when the file holds something.
     */
    public static boolean checkFileSize(String path) {
        return new File(path).length() > 0;
    }

    /**
     * Decodes the image sampled down by powers of two while it stays at least reqWidth x
     * reqHeight.
     */
    public static Bitmap compressImage(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * A thumbnail of at most size dp on its longer side for the screen of activity; filter
     * smooths the scaling.
     */
    public static Bitmap compressImage(String filePath, int size, boolean filter, Activity activity) {
        int px = (int) (size * activity.getResources().getDisplayMetrics().density);
        Bitmap bitmap = compressImage(filePath, px, px);
        if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= px) {
            return bitmap;
        }
        float scale = (float) px / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), filter);
    }

    /**
     * The bytes of the file as hex text (hexToBytes reads it back).
     */
    public static String encodeImage(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(new FileInputStream(path), bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Writes data as the file name in the app cache and returns its path.
     */
    public static String writeFileIntoCache(Context context, String name, byte[] data) throws IOException {
        File file = new File(context.getCacheDir(), name);
        OutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Copies the content of uri into the app folder sub (e.g. "/Videos") as name and returns the
     * new path.
     */
    public static String copyFile(Uri uri, String sub, Context context, String mimeType, String name) throws IOException {
        File file = new File(createDirIfNotExists(sub), name);
        copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
        return file.getAbsolutePath();
    }

    /**
     * Fetches url into file, stores the attachment row and refreshes the message's row on the
     * main screen. The body goes to the loader's file cache first, so that a broken download
     * never lies where the rows look for the file.
     */
    public static void downloadFile(String url, File file, Context context, Attachment attachment) {
        try {
            File part = new FileCache(context).getFile(url);
            copy(new URL(url).openStream(), new FileOutputStream(part));
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
            attachment.setFileSize(file.length());
            insertAttachTable(context, attachment);

            String mimeType = checkNullString(attachment.getFileExtension());
            if (mimeType.contains("image/")) {
                if (TabActivity.active) {
                    TabActivity.updateImageView(attachment.getMsgid(), file.getAbsolutePath());
                }
            } else {
                TabActivity.updateAttchmentView(attachment.getMsgid(), mimeType.contains("/pdf"));
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadFile exp : " + e.toString());
        }
    }

    /**
     * A new message id from the current date and time to the millisecond.
     */
    public static String getCurrentDateWithTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }
}
