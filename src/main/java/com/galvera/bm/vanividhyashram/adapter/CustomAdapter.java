/*
 * Shows MsgInfo messages in a RecyclerView, each row built from the message's JSON body parsed
 * into a MessageBean with Gson. A row has a title and description and an optional attachment
 * image. For sources TSK and ENT it also has a status or day label plus the message date.
 * Attachment and task data are loaded through Util by message id, and the day gap comes from
 * DatePickerUtil. The fields messageBean, task, filePath and mimeType are rewritten on each bind
 * and hold only the latest row's values.
 */
package com.galvera.bm.vanividhyashram.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.async.ImageLoader;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.util.ArrayList;
import java.util.Date;

import org.landerix.MessageBean;
import org.landerix.MsgInfo;
import org.landerix.Task;
import org.jivesoftware.smack.util.StringUtils;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

    private Activity context;
    private ArrayList<MsgInfo> notifyDAdapterBean;
    private ImageLoader imageLoader;
    private String TAG = "CustomAdapter";
    /**
     * Replaced on every bind by the parsed body of the row being bound.
     */
    private MessageBean messageBean = new MessageBean();
    private Task task;
    private String mimeType,filePath;
    private ArrayList<String> filePaths = new ArrayList<>();

    public CustomAdapter(Activity context, ArrayList<MsgInfo> notifyDAdapterBean) {
        this.context = context;
        this.notifyDAdapterBean = notifyDAdapterBean;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getItemCount() {
        // A null list throws here; the exception is caught and logged, so the RecyclerView sees 0
        // items.
        try {
            return notifyDAdapterBean.size();
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent, since the RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notify_dialog_recyclerviewadapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder,  int position) {
        // Any exception while binding is caught and logged, so a bad row is left partly filled
        // instead of breaking the list.
        try {

            MsgInfo notifyDAdapterBeann = notifyDAdapterBean.get(position);
            // getMessage must hold JSON that fits MessageBean; malformed JSON throws, and the
            // outer handler leaves the row as it was.
            messageBean = Converter.gson.fromJson(notifyDAdapterBeann.getMessage(), MessageBean.class);

            holder.titleText.setText(messageBean.getTitle());
            holder.subTitleText.setText(messageBean.getDescription());

            // The attachment step has its own try, so a failure here still lets the TSK and ENT
            // labels below be set.
            try {
                if(messageBean.getUrl() != null) {
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    holder.imageview_msg.setVisibility(View.VISIBLE);
                    holder.imageview_msg.setTag(position);
                    // The path comes from the attachment stored for this message id. When no MIME
                    // type can be found for it, the file extension is passed to the loader
                    // instead.
                    filePath = Util.loadAttachment(notifyDAdapterBeann.getMsgid(), context).getFilePath();
                    mimeType = Util.getMimeType(filePath);
                    if (StringUtils.isNullOrEmpty(mimeType)) {
                        mimeType = Util.getFileExtension(filePath);
                    }
                    // The loader receives the path, message id, MIME type and activity, not the
                    // holder's ImageView.
                    imageLoader.loadImage(filePath, notifyDAdapterBeann.getMsgid(), mimeType, context);
                }else {
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.imageview_msg.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }

            // A null source throws and is caught by the outer handler. For sources other than TSK
            // and ENT, itemDay and itemDate are not set at all, so a reused holder keeps the text
            // from its previous row.
            if(notifyDAdapterBeann.getSource().equalsIgnoreCase("TSK")){
                task = Util.loadTask(notifyDAdapterBeann.getMsgid(), context);

                // The status goes through Util.checkNullString before it is compared. Statuses
                // other than N or P leave itemDay empty.
                if(Util.checkNullString(task.getStatus()).equalsIgnoreCase("N")){
                    holder.itemDay.setText("Assigned");
                    holder.itemDay.setTextColor(Util.getColorCode("N", context));
                }else if(Util.checkNullString(task.getStatus()).equalsIgnoreCase("P")){
                    holder.itemDay.setText("In progress");
                    holder.itemDay.setTextColor(Util.getColorCode("P",context));
                }else {
                    holder.itemDay.setText("");
                }

                holder.itemDate.setText(DatePickerUtil.convertDateAndTime("yyyy-MM-dd", notifyDAdapterBeann.getMsgDate()));

            }

            if(notifyDAdapterBeann.getSource().equalsIgnoreCase("ENT")){
                Date findDate = DatePickerUtil.convertDateformat(messageBean.getEnd_date());
                Date currentDate = DatePickerUtil.getCurrentDate();
                // The day gap between now and the event end date is cast to int. 1 shows
                // "Tomorrow", 0 shows "Today", and any other value leaves itemDay empty.
                long days = DatePickerUtil.daysBetween(currentDate.getTime(), findDate.getTime());

                // Only 0 and 1 are matched, and the same count selects the text colour through
                // getIntColorCode.
                int count = (int) days;

                if(count ==1){

                    holder.itemDay.setText("Tomorrow");
                    holder.itemDay.setTextColor(Util.getIntColorCode(count,context));

                }else if(count ==0){
                    holder.itemDay.setText("Today");
                    holder.itemDay.setTextColor(Util.getIntColorCode(count,context));
                }else {
                    holder.itemDay.setText("");
                }

                holder.itemDate.setText(DatePickerUtil.convertDateAndTime("yyyy-MM-dd", notifyDAdapterBeann.getMsgDate()));
            }


        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subTitleText, itemDay, itemDate;
        private ImageView imageview_msg;
        public LinearLayout imageLayout;

        public MyViewHolder(View view) {
            super(view);
            titleText = (TextView)view.findViewById(R.id.notify_dlg_title);
            subTitleText = (TextView)view.findViewById(R.id.notify_dlg_subtitle);
            itemDay = (TextView)view.findViewById(R.id.notify_dlg_day);
            itemDate = (TextView)view.findViewById(R.id.notify_dlg_date);
            imageLayout = (LinearLayout)view.findViewById(R.id.notify_dlg_imagelayout);
            imageview_msg = (ImageView)view.findViewById(R.id.notify_dlg_image);

        }
    }

}
