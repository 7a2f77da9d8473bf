/*
 * Binds a list of chat messages to a RecyclerView and picks a row layout from each message's
 * source: plain message, task, event, payment or a text fallback. getItemViewType works out the
 * type code and stores it per position in viewTypePosition, and onBindViewHolder reads it back, so
 * a position must be typed before it is bound. Binding parses the message JSON into the shared
 * messageBean field, then fills the header, the type-specific views, any attachment views and the
 * date and time. Click handlers read the message id from the row's msgId TextView, reload the data
 * from local storage by that id, and then open dialogs or activities. A static MediaPlayer is
 * shared across instances, and the ad image is downloaded and then kept in cacheFile and adBitmap
 * for later binds.
 */
package com.galvera.bm.vanividhyashram.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.activity.PaymentActivity;
import com.galvera.bm.vanividhyashram.activity.PhotoPickerActivity;
import com.galvera.bm.vanividhyashram.activity.WebActivity;
import com.galvera.bm.vanividhyashram.async.HttpAsynctask;
import com.galvera.bm.vanividhyashram.async.ImageLoader;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.landerix.Attachment;
import org.landerix.MessageBean;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.landerix.Participant;
import org.landerix.Payment;
import org.landerix.StatusBean;
import org.landerix.Task;
import org.landerix.Users;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {

    public static String audMsgID = "";
    /**
     * Static, so all adapter instances share one player; each new adapter releases the previous
     * one and installs a fresh player.
     */
    public static MediaPlayer mediaPlayer;
    public static Users users = Users.getInstance();
    private static int startTime;
    /**
     * The constructor replaces this with the caller's own list reference, so changes the caller
     * makes are what getItemCount and binding see.
     */
    public ArrayList<MsgInfo> chatMessageList = new ArrayList<>();
    HashMap<Integer, Integer> imagePositionHashmap = new HashMap<>();
    private Activity context;
    private StatusBean statusBean;
    private Attachment attachment;
    private ImageLoader imageLoader;
    /**
     * A different class from the imageLoader singleton above; this one downloads attachment images
     * to their local file paths when the file is missing or empty.
     */
    private com.galvera.bm.vanividhyashram.imageloader.ImageLoader imageDownloader;
    private LayoutInflater inflater = null;
    /**
     * Written by every MyViewHolder constructor, so it holds the type of the most recently created
     * holder, not of any particular row.
     */
    private int viewType = 0;
    /**
     * Local paths of bound IMG attachments, without duplicates, in the order rows were first
     * bound; the whole list is passed to the photo viewer along with the tapped image's index.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private String filePath;
    private String videoPath, docPath, mimeType;
    private Payment payment;
    /**
     * Re-parsed on every bind and read again by processImageMsg, so processImageMsg must run after
     * the parse of the same bind.
     */
    private MessageBean messageBean = new MessageBean();
    /**
     * The signed-in participant, read from shared preferences in the constructor; its id goes into
     * attachment status requests and its name, username and phone fill the payment dialog.
     */
    private Participant myParticipant;
    private Task task;
    /**
     * Both this and remainDays are recomputed per bind for events and unpaid payments, then read
     * by the branches that pick status labels.
     */
    private Date checkdate;
    private int remainDays;
    private String TAG = "ChatAdapter";
    private Typeface typefaceTitle, typefaceDesc;
    /**
     * Row type codes; onCreateViewHolder switches on the matching literals 0, 4, 5, 6 and 7, so
     * changing a value here means changing that switch too. The codes 1 to 3 are not returned by
     * getItemViewType.
     */
    private int TXTMSG = 0;
    private int IMGMSG = 1;
    private int DOCMSG = 2;
    private int AUDMSG = 3;
    private int TSKMSG = 4;
    private int ENTMSG = 5;
    private int PAYMSG = 6;
    private int BASMSG = 7;
    /**
     * Scratch date and day count for the payment confirm dialog, kept apart from checkdate and
     * remainDays so a click never changes values a bind is using.
     */
    private Date tmpCheckdate;
    private int tmpRemainDays;
    // view type resolved in getItemViewType, keyed by adapter position
    private HashMap<Integer, Integer> viewTypePosition = new HashMap<>();
    /**
     * Null until DownloadImageTask has saved the ad image; once set, binds show adBitmap instead
     * of starting another download.
     */
    File cacheFile = null;
    /**
     * Decoded ad image, set in DownloadImageTask.onPostExecute on the UI thread.
     */
    Bitmap adBitmap = null;

    /**
     * Leaves the context, the loaders, the inflater and the participant unset; only the
     * two-argument constructor prepares them for binding.
     */
    public ChatAdapter() {
    }

    /**
     * Keeps the activity and list, gets the image loader singleton, creates the attachment
     * downloader, replaces the shared MediaPlayer and loads the participant from the "PARTICIPANT"
     * preference.
     */
    public ChatAdapter(final Activity context, final ArrayList<MsgInfo> chatMessageList) {
        this.chatMessageList = chatMessageList;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.imageDownloader = new com.galvera.bm.vanividhyashram.imageloader.ImageLoader(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Releasing before replacing frees the native player still held from an earlier adapter,
        // because the static field is about to be overwritten.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        this.myParticipant = Converter.convertJsonToParticipant(Util.retrieveFromSharedPrefrence(this.context, "PARTICIPANT"));
        Log.w("Participant ", "Participant " + this.myParticipant.getId() + "\n" + this.myParticipant.getName());
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup container, final int viewType) {
        Log.d(this.TAG, "Let OCVH viewType : " + viewType);
        View view = null;
        switch (viewType) {
            case 0: {
                Log.d(this.TAG, "TXTMSG");
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_text, container, false);
                break;
            }
            case 4: {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_task, container, false);
                break;
            }
            case 5: {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_event, container, false);
                break;
            }
            case 6: {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_payment, container, false);
                break;
            }
            case 7: {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_text, container, false);
                break;
            }
            default: {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.chat_text, container, false);
                break;
            }
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Set only when the loaded payment's status is "P"; it decides between PAID and the unpaid
        // labels further down.
        boolean paid = false;
        try {
            Log.d(this.TAG, "onBindViewHolder");
            final MsgInfo info = this.chatMessageList.get(position);
            // Overwrites the shared field; every later step of this bind, processImageMsg
            // included, reads this parsed bean.
            this.messageBean = Converter.gson.fromJson(info.getMessage(), MessageBean.class);
            // RecyclerView asks getItemViewType for a position before binding it, which fills this
            // map. If the entry is missing, the unboxing throws and the outer catch skips the rest
            // of the bind.
            final int viewType = this.viewTypePosition.get(position);
            Log.d(this.TAG, "Main position : " + position);
            Log.d(this.TAG, "Msg id : " + info.getMsgid());
            holder.msg_id.setText(info.getMsgid());
            Log.d(this.TAG, "Msg title : " + this.messageBean.getTitle());
            holder.jobCreated.setText(Util.stringCapitalize(this.messageBean.getTitle()));
            Log.d(this.TAG, "Msg rcv name : " + this.messageBean.getReceiverName());
            holder.receiverName.setText(this.messageBean.getReceiverName());
            holder.senderGroup.setText(this.messageBean.getGroupName());
            Log.d(this.TAG, "showViewType :" + viewType);
            // The ad is only touched when online. Until cacheFile is set, each bind starts its own
            // download task; after that the cached bitmap is shown directly.
            if (Util.isOnline(this.context)) {
                if (this.cacheFile == null) {
                    Log.d(this.TAG, "Loading Ad Image from url");
                    new DownloadImageTask(holder.adImage, 99999999).execute(StaticValues.adImageUrl);
                } else {
                    Log.d(this.TAG, "Loading ad from cache");
                    holder.adImage.setImageBitmap(this.adBitmap);
                }
            }
            final String msgStatusString = info.getReadStatus();
            Log.d(this.TAG, "msgStatusString : " + msgStatusString);
            // "N" marks an unread message. The icon fades from full to zero alpha over 500 ms and
            // reverses forever, so one full blink takes 1 s. A tap stops the blink and shows the
            // read icon only on screen; it does not store any new status.
            if (msgStatusString.equals("N")) {
                holder.statusImage.setImageResource(R.drawable.ic_unread_message);
                final Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(500L);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
                holder.statusImage.startAnimation(anim);
                holder.statusImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        holder.statusImage.clearAnimation();
                        holder.statusImage.setImageResource(R.drawable.ic_read_message);
                    }
                });
            } else {
                // Recycled holders may still carry the blink from an earlier unread row, so it is
                // cleared explicitly.
                holder.statusImage.clearAnimation();
                holder.statusImage.setImageResource(R.drawable.ic_read_message);
            }
            // Plain messages set the header fields again and put the description into msg, which
            // the holder only looks up for this type.
            if (viewType == this.BASMSG) {
                Log.d(this.TAG, "inside BASMSG ");
                try {
                    holder.msg_id.setText(info.getMsgid());
                    holder.jobCreated.setText(Util.stringCapitalize(this.messageBean.getTitle()));
                    holder.receiverName.setText(this.messageBean.getReceiverName());
                    holder.senderGroup.setText(this.messageBean.getGroupName());
                    holder.msg.setText(this.messageBean.getDescription());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewType == this.TSKMSG) {
                Log.d(this.TAG, "inside TSKMSG ");
                try {
                    // The tag records which list position this holder last showed.
                    holder.taskDesc.setTag(position);
                    this.task = Util.loadTask(info.getMsgid(), this.context);
                    holder.taskerName.setText("Task assigned by " + this.messageBean.getSenderName());
                    holder.taskDesc.setText(this.messageBean.getDescription());
                    holder.taskDate.setText(DatePickerUtil.convertDateAndTime("yyyy/MM/dd", this.messageBean.getStart_date().toString()));
                    // Status "C" shows COMPLETED, "P" shows IN PROGRESS and any other value,
                    // missing included, shows ASSIGNED, each coloured by its letter code.
                    if (Util.checkNullString(this.task.getStatus()).equalsIgnoreCase("C")) {
                        holder.taskStatus.setText("COMPLETED");
                        holder.taskStatus.setTextColor(Util.getColorCode("C", this.context));
                    } else if (Util.checkNullString(this.task.getStatus()).equalsIgnoreCase("P")) {
                        holder.taskStatus.setText("IN PROGRESS");
                        holder.taskStatus.setTextColor(Util.getColorCode("P", this.context));
                    } else {
                        holder.taskStatus.setText("ASSIGNED");
                        holder.taskStatus.setTextColor(Util.getColorCode("N", this.context));
                    }
                    // The click reads the message id from the sibling msgId view and reloads the
                    // task, so it acts on whatever message the recycled row shows now. Completed
                    // tasks open no status dialog.
                    holder.status_layout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            try {
                                final View parent = (View) v.getParent();
                                final TextView msgId = (TextView) parent.findViewById(R.id.msgId);
                                Log.d(TAG, "MSG ID :" + msgId.getText().toString());
                                task = Util.loadTask(msgId.getText().toString(), context);
                                if (!task.getStatus().equalsIgnoreCase("C")) {
                                    Util.showTaskStatusUpdate(context, task.getStatus().toString(), holder.taskStatus, task);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewType == this.ENTMSG) {
                Log.d(this.TAG, "inside ENTMSG ");
                try {
                    this.task = Util.loadTask(info.getMsgid(), this.context);
                    holder.taskerName.setText("Event created by " + this.messageBean.getSenderName());
                    holder.eventDesc.setText(this.messageBean.getDescription());
                    holder.eventDate.setText(DatePickerUtil.convertDateAndTime("yyyy/MM/dd", this.messageBean.getEnd_date()));
                    holder.senderID.setText(info.getSender());
                    this.checkdate = DatePickerUtil.convertDateformat(this.messageBean.getEnd_date());
                    this.remainDays = DatePickerUtil.daysBetween(DatePickerUtil.getCurrentDate().getTime(), this.checkdate.getTime());
                    // The message id is passed as a bound argument, not joined into the SQL text.
                    final String query = "SELECT * FROM event_tb where msgid = ?";
                    final String[] selectionArgs = {info.getMsgid()};
                    Log.w("Chat Adapter ", "line 301 ");
                    final String eventData = DBHandler.selectHandler("event_tb", null, query, selectionArgs, "RAW", true, true, false, this.context);
                    final JSONObject jsonObject = new JSONObject(eventData);
                    final String eventStatus = Util.parseJSON(jsonObject, "status");
                    // A stored status of "N" means not yet confirmed; any other value shows
                    // CONFIRMED. A past end date below replaces either label with EXPIRED.
                    if (eventStatus.equals("N")) {
                        holder.eventConfirm.setText("CONFIRM");
                        holder.eventConfirm.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
                    } else {
                        holder.eventConfirm.setText("CONFIRMED");
                        holder.eventConfirm.setTextColor(ContextCompat.getColor(this.context, R.color.green));
                    }
                    if (this.remainDays == 1) {
                        holder.eventStatus.setText("TOMORROW");
                        holder.eventStatus.setTextColor(Util.getIntColorCode(this.remainDays, this.context));
                    } else if (this.remainDays == 0) {
                        holder.eventStatus.setText("TODAY");
                        holder.eventStatus.setTextColor(Util.getIntColorCode(this.remainDays, this.context));
                    } else if (this.remainDays < 0) {
                        holder.eventStatus.setText("COMPLETED");
                        holder.eventConfirm.setText("EXPIRED");
                        holder.eventStatus.setTextColor(Util.getIntColorCode(this.remainDays, this.context));
                        holder.eventConfirm.setTextColor(ContextCompat.getColor(this.context, R.color.redDark));
                    } else {
                        holder.eventStatus.setText(Integer.toString(this.remainDays) + " DAYS LEFT");
                        holder.eventStatus.setTextColor(Util.getIntColorCode(this.remainDays, this.context));
                    }
                    // Replaces the task loaded above with the event record. The final local copy
                    // lets the click handler keep this row's event even after a later bind
                    // reassigns the field.
                    this.task = Util.loadEvent(info.getMsgid(), this.context);
                    final Task eventTask = this.task;
                    holder.eventConfirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            // The handler only reacts while the label reads CONFIRM, so confirmed
                            // or expired events ignore taps without needing the listener removed.
                            if (holder.eventConfirm.getText().toString().equals("CONFIRM")) {
                                eventConfirmMessageShow(context, "Are you sure about confirming this event? (Confirming the event cannot be reverted)", eventTask, holder.eventConfirm);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewType == this.PAYMSG) {
                Log.d(this.TAG, "inside PAYMSG ");
                try {
                    // The payment is copied into a final local so the dialog shows this row's
                    // amount even if later binds replace the field.
                    this.payment = Util.loadPayment(info.getMsgid(), this.context);
                    final Payment boundPayment = this.payment;
                    holder.status_layout.setTag(position);
                    Log.d(this.TAG, "CHECK 1:" + this.messageBean.getSenderName());
                    Log.d(this.TAG, "CHECK 2:" + holder.taskerName);
                    final String msgTitle = Util.stringCapitalize(this.messageBean.getTitle());
                    Log.d(this.TAG, "msgTitle : " + msgTitle);
                    holder.taskerName.setText("Payment created by " + this.messageBean.getSenderName());
                    holder.eventDesc.setText(this.messageBean.getDescription());
                    holder.senderID.setText(info.getSender());
                    holder.pay_amount.setText("\u20b9" + Util.cashFormat(this.messageBean.getPaymentAmount()));
                    // A missing status is treated as unpaid "N" on the loaded object, so the
                    // equality checks below never see null.
                    if (this.payment.getStatus() == null) {
                        this.payment.setStatus("N");
                    }
                    // remainDays is only recomputed for unpaid payments. For paid ones the PAID
                    // branch is tested first below, so the earlier value left in the field is not
                    // read.
                    if (!this.payment.getStatus().equalsIgnoreCase("P")) {
                        this.checkdate = DatePickerUtil.convertDateformat(this.messageBean.getEnd_date());
                        this.remainDays = DatePickerUtil.daysBetween(DatePickerUtil.getCurrentDate().getTime(), this.checkdate.getTime());
                        // One day left uses the same wording as the general case, giving for
                        // example "(1 days left)".
                        if (this.remainDays == 1) {
                            holder.eventDate.setText(DatePickerUtil.convertDateAndTime("yyyy/MM/dd", this.messageBean.getEnd_date()) + " (" + this.remainDays + " days left)");
                        } else if (this.remainDays == 0) {
                            holder.eventDate.setText(DatePickerUtil.convertDateAndTime("yyyy/MM/dd", this.messageBean.getEnd_date()) + " (Today only)");
                        } else if (this.remainDays < 0) {
                            holder.eventDate.setText(DatePickerUtil.convertDateAndTime("yyyy/MM/dd", this.messageBean.getEnd_date()) + " (Due date over)");
                        } else {
                            holder.eventDate.setText(DatePickerUtil.convertDateAndTime("yyyy/MM/dd", this.messageBean.getEnd_date()) + " (" + this.remainDays + " days left)");
                        }
                    } else {
                        // Paid payments show the payment date instead of the due date.
                        holder.eventDate.setText("Paid on: " + DatePickerUtil.convertDateAndTime("yyyy-MM-dd", this.payment.getPaymentDate()));
                    }
                    if (Util.checkNullString(this.payment.getStatus()).equalsIgnoreCase("P")) {
                        paid = true;
                    }
                    if (paid) {
                        holder.paymentStatus.setText("PAID");
                        holder.paymentStatus.setTextColor(ContextCompat.getColor(this.context, R.color.greenDark));
                    } else if (this.remainDays < 0) {
                        // An unpaid payment past its due date is stored as "E" on every bind of
                        // that row, and the row shows DATE EXPIRED.
                        Util.updatePaymentMessages(this.context, info.getMsgid(), "E");
                        holder.paymentStatus.setText("DATE EXPIRED");
                        holder.paymentStatus.setTextColor(ContextCompat.getColor(this.context, R.color.redDark));
                    } else {
                        holder.paymentStatus.setText("PAY NOW");
                        holder.paymentStatus.setTextColor(ContextCompat.getColor(this.context, R.color.blue));
                    }
                    // The confirmation dialog is only attached to rows that currently read PAY
                    // NOW.
                    if (holder.paymentStatus.getText().toString().equals("PAY NOW")) {
                        holder.status_layout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                // The dialog shows the participant's name, username and phone with
                                // the amount and the capitalised title. CONFIRM reloads everything
                                // by message id before going on, so a payment made or expired
                                // since the row was bound is caught.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Payment Confirmation");
                                final LayoutInflater inflater = context.getLayoutInflater();
                                final View dialogView = inflater.inflate(R.layout.payment_confirmation_dialog_layout, null);
                                builder.setView(dialogView);
                                final TextView username = (TextView)dialogView.findViewById(R.id.pay_username);
                                final TextView userID = (TextView)dialogView.findViewById(R.id.pay_userid);
                                final TextView mobile = (TextView)dialogView.findViewById(R.id.pay_mobile);
                                final TextView amount = (TextView)dialogView.findViewById(R.id.pay_amount);
                                final TextView payreason = (TextView)dialogView.findViewById(R.id.pay_reason);
                                username.setText(myParticipant.getName());
                                userID.setText(myParticipant.getUsername());
                                mobile.setText(myParticipant.getPhoneNo());
                                amount.setText(boundPayment.getPaymentAmount());
                                payreason.setText(msgTitle);
                                builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                        try {
                                            // v is the status layout; its parent holds the msgId
                                            // view of the same row.
                                            final View parent = (View) v.getParent();
                                            final TextView msgId = (TextView) parent.findViewById(R.id.msgId);
                                            final Payment payment = Util.loadPayment(msgId.getText().toString(), context);
                                            // The message is looked up again through the loader;
                                            // if it is gone, the dialog just closes.
                                            final MsgInfo msgInfo = MsgLoader.getInstance().getMessagesByMsgId(msgId.getText().toString());
                                            if (msgInfo == null) {
                                                Log.d(TAG, "Message not found.");
                                                return;
                                            }
                                            final MessageBean messageBean = Converter.gson.fromJson(msgInfo.getMessage(), MessageBean.class);
                                            tmpCheckdate = DatePickerUtil.convertDateformat(messageBean.getEnd_date());
                                            tmpRemainDays = DatePickerUtil.daysBetween(DatePickerUtil.getCurrentDate().getTime(), tmpCheckdate.getTime());
                                            if (payment.getStatus() == null) {
                                                payment.setStatus("N");
                                            }
                                            // PaymentActivity opens only for an unpaid payment
                                            // whose due date is today or later. For example, due
                                            // today gives tmpRemainDays 0 and opens it, while due
                                            // yesterday gives -1 and does nothing.
                                            if (!payment.getStatus().equalsIgnoreCase("P") && tmpRemainDays >= 0) {
                                                final Intent intent = new Intent(context, PaymentActivity.class);
                                                intent.putExtra("MSGID", msgId.getText().toString());
                                                context.startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Attachment views are hidden first so a recycled row does not keep showing the file
            // controls of the message it held before.
            try {
                holder.fileLayout.setVisibility(View.GONE);
                holder.downloadImg.setVisibility(View.GONE);
                holder.fileTypeImg.setVisibility(View.GONE);
                Log.d(this.TAG, "msgInfo id :" + info.getMsgid());
                Log.d(this.TAG, "msginfo msg :" + info.getMessage());
                try {
                    // TXT hides the image. IMG and VID both go through processImageMsg, with the
                    // video flag set for VID. DOC shows the file layout with a PDF icon.
                    if (!info.getType().equalsIgnoreCase("TXT")) {
                        Log.d(this.TAG, "msgInfo TYPE :" + info.getType());
                        if (info.getType().equalsIgnoreCase("IMG")) {
                            this.processImageMsg(holder.image_msg, position, info, false);
                        } else if (info.getType().equalsIgnoreCase("VID")) {
                            this.processImageMsg(holder.image_msg, position, info, true);
                        } else if (info.getType().equalsIgnoreCase("DOC")) {
                            holder.fileLayout.setVisibility(View.VISIBLE);
                            holder.fileImage.setImageResource(R.mipmap.ic_pdf_file_format_symbol);
                        }
                        Log.d(this.TAG, "Video url message : " + info.getMessage());
                        if (info.getType().equalsIgnoreCase("VID")) {
                            holder.fileTypeImg.setVisibility(View.VISIBLE);
                            // The play icon sits two levels below the view holding msgId. The tap
                            // rereads the stored message by that id and opens its video URL in
                            // WebActivity, or shows a connectivity message when offline.
                            holder.fileTypeImg.setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    Intent intent = null;
                                    final View parent = (View) v.getParent();
                                    final View grandParent = (View) parent.getParent();
                                    final TextView msgId = (TextView) grandParent.findViewById(R.id.msgId);
                                    Log.d(TAG, "msgId : " + msgId);
                                    Log.d(TAG, "msgId.getText().toString() : " + msgId.getText().toString());
                                    final String messageDb = DBHandler.selectHandler("msginfo_tb", null, "select message from msginfo_tb where msgid = ?", new String[] { msgId.getText().toString() }, "RAW", true, true, false, context);
                                    Log.d(TAG, "Messageinfo json : " + messageDb);
                                    final MsgInfo msgInfo = Converter.convertJsonToMsgInfo(messageDb);
                                    Log.d(TAG, "info : " + Converter.gson.toJson(msgInfo, MsgInfo.class));
                                    final MessageBean bean = Converter.gson.fromJson(msgInfo.getMessage(), MessageBean.class);
                                    if (Util.isOnline(context)) {
                                        intent = new Intent(context, WebActivity.class);
                                        intent.putExtra("TITLE", bean.getTitle());
                                        intent.putExtra("URL", bean.getVidUrl());
                                        intent.putExtra("TYPE", "VID");
                                        context.startActivity(intent);
                                    } else {
                                        Util.messageShow(context, "Please check your internet connection and try again");
                                    }
                                }
                            });
                        } else if (info.getType().equalsIgnoreCase("DOC")) {
                            // For documents the image view is hidden and the file icon opens the
                            // message's URL in WebActivity as "DOC", with the same id lookup and
                            // online check as the video branch.
                            holder.fileImage.setVisibility(View.VISIBLE);
                            holder.image_msg.setVisibility(View.GONE);
                            holder.fileImage.setOnClickListener(new View.OnClickListener() {
                                public void onClick(final View v) {
                                    Log.d(TAG, "File click");
                                    final View parent = (View) v.getParent();
                                    final View grandParent = (View) parent.getParent();
                                    final TextView msgId = (TextView) grandParent.findViewById(R.id.msgId);
                                    Log.d(TAG, "msgId.getText().toString() : " + msgId);
                                    Log.d(TAG, "msgId.getText().toString() : " + msgId.getText().toString());
                                    final String messageDb = DBHandler.selectHandler("msginfo_tb", null, "select message from msginfo_tb where msgid = ?", new String[] { msgId.getText().toString() }, "RAW", true, true, false, context);
                                    Log.d(TAG, "Messageinfo json : " + messageDb);
                                    final MsgInfo msgInfo = Converter.convertJsonToMsgInfo(messageDb);
                                    Log.d(TAG, "info : " + Converter.gson.toJson(msgInfo, MsgInfo.class));
                                    final MessageBean bean = Converter.gson.fromJson(msgInfo.getMessage(), MessageBean.class);
                                    if (Util.isOnline(context)) {
                                        final Intent intent = new Intent(context, WebActivity.class);
                                        intent.putExtra("TITLE", bean.getTitle());
                                        intent.putExtra("URL", bean.getUrl());
                                        intent.putExtra("TYPE", "DOC");
                                        context.startActivity(intent);
                                    } else {
                                        Util.messageShow(context, "Please check your internet connection and try again");
                                    }
                                }
                            });
                        }
                    } else {
                        holder.image_msg.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both branches set black, so date and time are black whichever way this
                // comparison goes.
                final String chatCompareDate = DatePickerUtil.convertDateAndTime("yyyy-MM-dd", DatePickerUtil.getCurrentDateOnly());
                if (chatCompareDate.equalsIgnoreCase(holder.msg_date.getText().toString())) {
                    holder.msg_date.setTextColor(Color.BLACK);
                    holder.msg_time.setTextColor(Color.BLACK);
                } else {
                    holder.msg_date.setTextColor(Color.BLACK);
                    holder.msg_time.setTextColor(Color.BLACK);
                }
                // The date is shown as yyyy-MM-dd and the time in 12-hour form; msgSource keeps
                // the source code that downloadAttachment reads back from the row.
                holder.msg_date.setText(DatePickerUtil.convertDateAndTime("yyyy-MM-dd", info.getMsgDate()));
                holder.msg_time.setText(DatePickerUtil.show12HoursTime(info.getMsgTime()));
                holder.msgSource.setText(info.getSource());
                // Padding and gravity are reset on every bind, so rows look the same whatever they
                // showed before.
                holder.parent_layout.setPadding(0, 0, 0, 0);
                holder.parent_layout.setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bitmap as a PNG under the app cache in "adimage", named by the URI's hashCode in
     * decimal, so the same URL always maps to the same file and overwrites it. PNG is lossless, so
     * the quality value of 100 has no effect. A null bitmap or a write error is only logged, and
     * the File is returned either way, even if nothing was written.
     */
    public File loadAdImag(final Uri uri, Bitmap bitmap) {
        final File root = this.context.getCacheDir();
        final File dir = new File(root, "adimage");
        final File file = new File(dir, uri.hashCode() + "");
        Log.d(this.TAG, "loadAdImag : " + file.getAbsolutePath());
        try {
            dir.mkdirs();
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }
        } catch (Exception e) {
            Log.e(this.TAG, "Error when saving image to cache. ", e);
        }
        return file;
    }

    @Override
    public int getItemCount() {
        try {
            return this.chatMessageList.size();
        } catch (Exception e) {
            Log.e(this.TAG, e.toString());
            return 0;
        }
    }

    /**
     * The context is cast to Activity for the dialog, so callers must pass an Activity. OK writes
     * the event back to event_tb with status "C" and relabels the view green, and later binds read
     * that stored status and keep showing CONFIRMED.
     */
    public void eventConfirmMessageShow(final Context context, final String message, final Task task, final TextView textView) {
        final Activity activity = (Activity) context;
        final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(context.getResources().getString(R.string.app_name));
        adb.setMessage(message);
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Util.updateMessages("event_tb", new Task(task.getMsgid(), task.getJid(), "C", null, "N"), context, true);
                textView.setText("CONFIRMED");
                textView.setTextColor(ContextCompat.getColor(context, R.color.green));
            }
        });
        adb.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    @Override
    public int getItemViewType(final int position) {
        try {
            final MsgInfo msgInfo = this.chatMessageList.get(position);
            Log.d(this.TAG, "position : " + position);
            Log.d(this.TAG, "source : " + this.chatMessageList.get(position).getSource());
            Log.d(this.TAG, "msg id : " + this.chatMessageList.get(position).getMsgid());
            if (msgInfo.getSource().equalsIgnoreCase("MSG")) {
                this.viewTypePosition.put(position, this.BASMSG);
                return this.BASMSG;
            }
            if (msgInfo.getSource().equals("TSK")) {
                this.viewTypePosition.put(position, this.TSKMSG);
                return this.TSKMSG;
            }
            if (msgInfo.getSource().equals("ENT")) {
                this.viewTypePosition.put(position, this.ENTMSG);
                return this.ENTMSG;
            }
            if (msgInfo.getSource().equals("PAY")) {
                this.viewTypePosition.put(position, this.PAYMSG);
                return this.PAYMSG;
            }
            this.viewTypePosition.put(position, this.TXTMSG);
            return this.TXTMSG;
        } catch (Exception e) {
            e.printStackTrace();
            this.viewTypePosition.put(position, this.TXTMSG);
            return this.TXTMSG;
        }
    }

    @Override
    public long getItemId(final int position) {
        this.setHasStableIds(true);
        return super.getItemId(position);
    }

    /**
     * Finds the row's msgId two levels up from the tapped view and loads its attachment. APK files
     * get an install intent and everything else a view intent. setDataAndType then replaces the
     * data passed to the constructor with a file URI and the MIME type. Any failure, including no
     * app to handle the intent, is logged and shown as "Unsupported File Format".
     */
    private void openfiles(final View v) {
        try {
            final View parent = (View) v.getParent();
            final View grandParent = (View) parent.getParent();
            final TextView msgId = (TextView) grandParent.findViewById(R.id.msgId);
            this.attachment = Util.loadAttachment(msgId.getText().toString(), this.context);
            final String mimeType = Util.getMimeType(this.attachment.getCacheFilePath());
            Intent myIntent = null;
            if (mimeType != null && mimeType.equals("application/vnd.android.package-archive")) {
                myIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.parse(new File(this.attachment.getCacheFilePath()).toString()));
            } else {
                myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(new File(this.attachment.getCacheFilePath()).toString()));
            }
            myIntent.setDataAndType(Uri.fromFile(new File(this.attachment.getCacheFilePath())), mimeType);
            this.context.startActivity(myIntent);
        } catch (Exception e) {
            Log.e(this.TAG, "openfiles exp : " + e.toString());
            Toast.makeText(this.context, "Unsupported File Format", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows an animated placeholder first, then loads the attachment's local file when it exists
     * and is non-empty, and otherwise asks imageDownloader to fetch the message URL to that path.
     * Messages without a URL hide the image view.
     */
    private void processImageMsg(final ImageView image, final int position, final MsgInfo info, final boolean isVideoBool) {
        Log.d(this.TAG, "Processing image msg ....");
        final GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(image);
        Glide.with(this.context).load(R.raw.placeholder).into(imageViewTarget);
        Log.d(this.TAG, "message url : " + this.messageBean.getUrl());
        if (this.messageBean.getUrl() != null) {
            image.setVisibility(View.VISIBLE);
            Log.d(this.TAG, "++++++++++++++++++++++++++++++");
            // The position is stored under the message_image key so the click handler can find the
            // list entry for this view.
            image.setTag(R.id.message_image, position);
            final Attachment attachment = Util.loadAttachment(info.getMsgid(), this.context);
            this.filePath = attachment.getFilePath();
            Log.d(this.TAG, "Bitmap of position : " + position + " filepath : " + this.filePath);
            Log.d(this.TAG, "message filePath : " + this.filePath);
            if (this.filePath != null) {
                if (!Util.checkFileExist(this.filePath)) {
                    Log.d(this.TAG, "file doesnt exist");
                    this.imageDownloader.imageDownloader(this.messageBean.getUrl(), info, true, "", this.filePath);
                } else {
                    Log.d(this.TAG, "file exists");
                    if (Util.checkFileSize(this.filePath)) {
                        Log.d(this.TAG, "file size greater than zero");
                        // The MIME type falls back to the file extension when no type can be
                        // worked out from the path.
                        this.mimeType = Util.getMimeType(this.filePath);
                        if (StringUtils.isNullOrEmpty(this.mimeType)) {
                            this.mimeType = Util.getFileExtension(this.filePath);
                        }
                        // Glide's original-size value is Integer.MIN_VALUE, so the image is
                        // decoded at full size instead of being scaled down to the view.
                        Glide.with(this.context).load(this.filePath).centerCrop().placeholder(R.drawable.placeholder).crossFade().override(Integer.MIN_VALUE, Integer.MIN_VALUE).into(image);
                    } else {
                        Log.d(this.TAG, "file size  = zero . Downloading image stream again....");
                        this.imageDownloader.imageDownloader(this.messageBean.getUrl(), info, true, "", this.filePath);
                    }
                }
            } else {
                this.imageDownloader.imageDownloader(this.messageBean.getUrl(), info, true, "", this.filePath);
            }
            if (isVideoBool) {
                // Videos load the same local path through Glide and get no tap handler here; the
                // play icon set up in onBindViewHolder handles them.
                Glide.with(this.context).load(this.filePath).centerCrop().placeholder(R.drawable.placeholder).crossFade().into(image);
            } else {
                // The list is kept in first-bind order, so the index sent to the viewer follows
                // the order in which rows were scrolled into view, not the order of the messages.
                if (!this.filePaths.contains(this.filePath)) {
                    this.filePaths.add(this.filePath);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        try {
                            final View parent = (View) v.getParent();
                            final View grandParent = (View) parent.getParent();
                            final TextView msgType = (TextView) grandParent.findViewById(R.id.msgType);
                            Log.d(TAG, "Message tag:" + v.getTag(R.id.message_image));
                            // A row whose type text reads VID opens the file directly instead of
                            // the photo viewer.
                            if (!msgType.getText().toString().equalsIgnoreCase("VID")) {
                                Log.d(TAG, "MSG ID IMG:" + chatMessageList.get((int) v.getTag(R.id.message_image)).getMsgid());
                                int pos = 0;
                                // Finds the first collected path that contains the tapped
                                // attachment's path and uses its index, and re-downloads the file
                                // if it is empty. For example, with paths [a.jpg, b.jpg], tapping
                                // the b.jpg row gives position 1. With no match, the viewer opens
                                // at 0.
                                for (int i = 0; i < filePaths.size(); ++i) {
                                    Log.d(TAG, "Comparing : " + filePaths.get(i) + " with : " + Util.loadAttachment(chatMessageList.get((int) v.getTag(R.id.message_image)).getMsgid(), context).getFilePath());
                                    if (filePaths.get(i).contains(Util.loadAttachment(chatMessageList.get((int) v.getTag(R.id.message_image)).getMsgid(), context).getFilePath())) {
                                        if (!Util.checkFileSize(Util.loadAttachment(chatMessageList.get((int) v.getTag(R.id.message_image)).getMsgid(), context).getFilePath())) {
                                            imageDownloader.imageDownloader(Converter.gson.fromJson(chatMessageList.get((int) v.getTag(R.id.message_image)).getMessage(), MessageBean.class).getUrl(), chatMessageList.get((int) v.getTag(R.id.message_image)), true, "", Util.loadAttachment(chatMessageList.get((int) v.getTag(R.id.message_image)).getMsgid(), context).getFilePath());
                                        }
                                        pos = i;
                                        break;
                                    }
                                }
                                final Intent intent = new Intent(context, PhotoPickerActivity.class);
                                intent.putExtra("action", "IMG");
                                intent.putExtra("position", pos);
                                intent.putStringArrayListExtra("path", filePaths);
                                Log.d(TAG, "POS :" + pos + "FILEPATH :" + filePaths.toString());
                                context.startActivity(intent);
                            } else {
                                openfiles(v);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the download icon for a progress bar and posts a status request as JSON. The request
     * holds the participant id, the message id and an attachment-request status chosen from the
     * row's source: MSG, TSK, ENT or PAY, with MSG used for anything else.
     */
    private void downloadAttachment(final View view) {
        final View parent = (View) view.getParent();
        final ImageView downloadImage = (ImageView) parent.findViewById(R.id.download_img);
        final ProgressBar fileProgress = (ProgressBar) parent.findViewById(R.id.downloadProgress);
        final View grandParent = (View) parent.getParent();
        final TextView messageId = (TextView) grandParent.findViewById(R.id.msgId);
        final TextView msgSouce = (TextView) grandParent.findViewById(R.id.msgSource);
        fileProgress.setVisibility(View.VISIBLE);
        downloadImage.setVisibility(View.GONE);
        this.statusBean = new StatusBean();
        this.statusBean.setUser_id(this.myParticipant.getId());
        this.statusBean.setMsgId(messageId.getText().toString());
        if (msgSouce.getText().toString().equalsIgnoreCase("MSG")) {
            this.statusBean.setStatus(StaticValues.MSGATTACHMENTREQ);
        } else if (msgSouce.getText().toString().equalsIgnoreCase("TSK")) {
            this.statusBean.setStatus(StaticValues.TSKATTACHMENTREQ);
        } else if (msgSouce.getText().toString().equalsIgnoreCase("ENT")) {
            this.statusBean.setStatus(StaticValues.ENTATTACHMENTREQ);
        } else if (msgSouce.getText().toString().equalsIgnoreCase("PAY")) {
            this.statusBean.setStatus(StaticValues.PAYATTACHMENTREQ);
        } else {
            this.statusBean.setStatus(StaticValues.MSGATTACHMENTREQ);
        }
        new HttpAsynctask(Converter.gson.toJson(this.statusBean), this.context, "https://server.example:8080/LiteServer/api/Service/Receiver", StaticValues.STATUSUPDATEREQ).execute();
    }

    /**
     * Looks up the views for its layout. Type-specific views are looked up first, then the ones
     * shared by all layouts; an id missing from the inflated layout leaves its field null. Task
     * and event rows both read message_text, into taskDesc or eventDesc.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView adImage;
        public ImageButton audioButton;
        public TextView msg,aud_duration;
        public LinearLayout layout;
        public LinearLayout status_layout;
        public LinearLayout parent_layout;
        public LinearLayout image_layout;
        public ImageView user_profile;
        public TextView taskerName;
        public TextView taskDate;
        public TextView taskDesc;
        public TextView taskStatus;
        public TextView eventDate;
        public TextView eventDesc,senderGroup;
        public TextView eventStatus;
        public TextView eventConfirm;
        public TextView msg_id, jobCreated, msgSource;
        public TextView msg_time;
        public ImageView image_msg;
        public TextView senderName;
        public TextView receiverName;
        public TextView senderID;
        public TextView msg_date;
        public TextView file_size;
        public TextView pay_amount, replyCount;
        public TextView fileName;
        public TextView paymentStatus;
        public TextView msgType;
        public TextView filePath;
        public SeekBar seekBar;
        public ImageView msg_status, statusImage,fileTypeImg;
        public RelativeLayout attachLayout,fileLayout;
        public ImageView downloadImg,fileDowloadImg,fileImage;
        public ProgressBar dwnloadProgress,fileProgress;

        public MyViewHolder(final View view, final int viewType) {
            super(view);
            // Also records the type in the adapter's viewType field, which each new holder
            // overwrites.
            ChatAdapter.this.viewType = viewType;
            if (viewType == BASMSG) {
                msg = (TextView) view.findViewById(R.id.message_text);
                msg.setTypeface(typefaceDesc);
                msg.setTextColor(Color.parseColor("#323232"));
            }
            else if (viewType == TSKMSG) {
                user_profile = (ImageView) view.findViewById(R.id.userprofile);
                taskDesc = (TextView) view.findViewById(R.id.message_text);
                taskDate = (TextView) view.findViewById(R.id.task_date);
                taskStatus = (TextView) view.findViewById(R.id.task_status);
            } else if (viewType == ENTMSG) {
                eventDesc = (TextView) view.findViewById(R.id.message_text);
                eventDate = (TextView) view.findViewById(R.id.event_date);
                eventStatus = (TextView) view.findViewById(R.id.event_status);
                eventConfirm = (TextView) view.findViewById(R.id.eventConfirm);

            } else if (viewType == PAYMSG) {
                eventDesc = (TextView) view.findViewById(R.id.message_text);
                eventDate = (TextView) view.findViewById(R.id.event_date);
                paymentStatus = (TextView) view.findViewById(R.id.payment_status);
                pay_amount = (TextView) view.findViewById(R.id.pay_amount);
            }
            statusImage = (ImageView) view.findViewById(R.id.msg_status);
            adImage = (ImageView) view.findViewById(R.id.imageView2);
            msg_id = (TextView) view.findViewById(R.id.msgId);
            msg_status = (ImageView) view.findViewById(R.id.msgStatus);
            msg_time = (TextView) view.findViewById(R.id.msgTime);
            image_msg = (ImageView) view.findViewById(R.id.message_image);
            msgType = (TextView) view.findViewById(R.id.msgType);
            senderName = (TextView) view.findViewById(R.id.sendername);
            senderGroup = (TextView) view.findViewById(R.id.senderGroup);
            taskerName = (TextView) view.findViewById(R.id.tasker_name);
            receiverName = (TextView) view.findViewById(R.id.receivername);
            senderID = (TextView) view.findViewById(R.id.senderID);
            jobCreated = (TextView) view.findViewById(R.id.job_created);
            msg_date = (TextView) view.findViewById(R.id.msgDate);
            msgSource = (TextView) view.findViewById(R.id.msgSource);
            layout = (LinearLayout) view.findViewById(R.id.bubble_layout);
            parent_layout = (LinearLayout) view.findViewById(R.id.bubble_layout_parent);
            status_layout = (LinearLayout) view.findViewById(R.id.task_btn);
            attachLayout = (RelativeLayout) view.findViewById(R.id.attachmentLayout);
            downloadImg = (ImageView) view.findViewById(R.id.download_img);
            fileTypeImg = (ImageView) view.findViewById(R.id.fileType_img);
            fileLayout = (RelativeLayout) view.findViewById(R.id.fileLayout);
            fileDowloadImg = (ImageView) view.findViewById(R.id.file_download);
            fileImage = (ImageView) view.findViewById(R.id.file_image);
            dwnloadProgress = (ProgressBar) view.findViewById(R.id.downloadProgress);
            fileProgress = (ProgressBar) view.findViewById(R.id.fileProgress);
        }
    }

    /**
     * Downloads the ad image on a background thread and saves it to the cache, setting cacheFile.
     * Then, on the UI thread, it reads the saved file back into adBitmap and shows it in the given
     * image view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, File> {

        ImageView bmImage;
        int position;
        HashMap<Integer, Bitmap> hashMap;

        /**
         * The position argument is stored but never read by the task.
         */
        public DownloadImageTask(final ImageView bmImage, final int position) {
            this.bmImage = bmImage;
            this.position = position;
        }

        protected File doInBackground(final String... urls) {
            Log.d(TAG, "DownloadImageTask url : " + urls[0]);
            final String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                final URL url = new URL(urldisplay);
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                final InputStream input = connection.getInputStream();
                mIcon11 = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // Setting cacheFile here, still on the background thread, is what makes later
                // binds stop starting new downloads.
                cacheFile = loadAdImag(Uri.parse(urls[0]), mIcon11);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
            // Returns the field, so a failed download returns the file of an earlier successful
            // run, or null if there was none.
            return cacheFile;
        }

        /**
         * A null result makes the stream stay null. decodeStream then returns null, the close
         * error is only printed, and the image view and adBitmap are both cleared.
         */
        protected void onPostExecute(final File result) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(result.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap tempBitmap = BitmapFactory.decodeStream(fileInputStream);
            try {
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adBitmap = tempBitmap;
            this.bmImage.setImageBitmap(tempBitmap);
        }
    }

}
