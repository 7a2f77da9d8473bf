/*
 * Binds a list of CalendarBean entries to card rows in a ListView. getView reuses a recycled row
 * through the CalenderViewHolder kept in its tag and replays a staggered entry animation. It then
 * fills the title, colours, description, month and day boxes and date range from the bean at that
 * position. The type codes ATT, ENT, CAL and TBL choose the label appended to the title, and
 * getDarkColor gives TBL one colour and every other code another. Inflating a new row also styles
 * the parent ListView with a transparent divider and side padding, so the parent must be a
 * ListView.
 */
package com.galvera.bm.vanividhyashram.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.util.ArrayList;

import org.landerix.CalendarBean;

public class CalenderListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced in the constructor by the caller's list itself, so later changes
     * to that list reach getCount and the rows once the adapter is refreshed.
     */
    private ArrayList<CalendarBean> calendarBeen = new ArrayList<>();
    /**
     * Overwritten on every getView call, so it holds only the holder of the row being bound;
     * calendarBean below likewise holds only the current entry.
     */
    private CalenderViewHolder calenderViewHolder;
    CalendarBean calendarBean;

    public CalenderListAdapter(Context context,ArrayList<CalendarBean> calendarBeen) {
        this.context = context;
        // A null list here makes getCount and getView throw.
        this.calendarBeen = calendarBeen;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return calendarBeen.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Read before the recycling check so both branches below bind the same entry.
        calendarBean = calendarBeen.get(position);

        if (view == null) {
            view = inflater.inflate(R.layout.calender_list_adapter, null);
            calenderViewHolder = new CalenderViewHolder();
            calenderViewHolder.title = (TextView)view.findViewById(R.id.title);
            calenderViewHolder.dateText1 = (TextView)view.findViewById(R.id.dateText_1);
            calenderViewHolder.dateText2 = (TextView)view.findViewById(R.id.dateText_2);
            calenderViewHolder.subTitle = (TextView)view.findViewById(R.id.sub_title);
            calenderViewHolder.dateDuration = (TextView)view.findViewById(R.id.duration);
            calenderViewHolder.timeDuration = (TextView)view.findViewById(R.id.time);
            // The cast throws ClassCastException for any other kind of parent. The divider and
            // padding are reapplied each time a new row is inflated, not just once.
            ListView listView = (ListView)parent;
            view.setBackgroundResource(R.drawable.cardview);
            listView.setDivider(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            listView.setDividerHeight(5);
            listView.setPadding(7,0,7,0);
            // The tag lets a recycled view hand back its TextViews without repeating findViewById.
            view.setTag(calenderViewHolder);
        } else {
            calenderViewHolder =(CalenderViewHolder)view.getTag();
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.grid_anim);
        // Each row's animation starts 100 ms later per position, so position 5 waits 500 ms;
        // rows further down wait no longer. Reused views replay the animation on every bind.
        animation.setStartOffset(Math.min(position, 5) * 100);
        view.startAnimation(animation);


        String typeString = "";

        // Type colours and the title are set only when the title is non-null; otherwise the title
        // is emptied and the reused view keeps its colours. With a title, getType() must be non-null.
        if(calendarBean.getTitle()!= null) {

            // Codes are compared case-sensitively, and a null type throws. An unknown code leaves
            // typeString empty, so the title ends in " - ", and the row keeps the colours and time
            // visibility the reused view already had.
            if (calendarBean.getType().equals("ATT")) {
                calenderViewHolder.dateText1.setBackgroundColor(Color.parseColor(getDarkColor("ATT")));
                calenderViewHolder.dateText2.setBackgroundColor(Color.parseColor(getDarkColor("ATT")));
                calenderViewHolder.title.setTextColor(Color.parseColor(getDarkColor("ATT")));
                calenderViewHolder.subTitle.setTextColor(Color.parseColor(getDarkColor("ATT")));
                calenderViewHolder.timeDuration.setVisibility(View.GONE);
                typeString = "ATTENDANCE";
            } else if (calendarBean.getType().equals("ENT")) {
                calenderViewHolder.dateText1.setBackgroundColor(Color.parseColor(getDarkColor("ENT")));
                calenderViewHolder.dateText2.setBackgroundColor(Color.parseColor(getDarkColor("ENT")));
                calenderViewHolder.title.setTextColor(Color.parseColor(getDarkColor("ENT")));
                calenderViewHolder.subTitle.setTextColor(Color.parseColor(getDarkColor("ENT")));
                calenderViewHolder.timeDuration.setVisibility(View.GONE);
                typeString = "EVENT";
            } else if (calendarBean.getType().equals("CAL")) {
                calenderViewHolder.dateText1.setBackgroundColor(Color.parseColor(getDarkColor("CAL")));
                calenderViewHolder.dateText2.setBackgroundColor(Color.parseColor(getDarkColor("CAL")));
                calenderViewHolder.title.setTextColor(Color.parseColor(getDarkColor("CAL")));
                calenderViewHolder.subTitle.setTextColor(Color.parseColor(getDarkColor("CAL")));
                calenderViewHolder.timeDuration.setVisibility(View.GONE);
                typeString = "CALENDAR";
            } else if (calendarBean.getType().equals("TBL")) {
                calenderViewHolder.dateText1.setBackgroundColor(Color.parseColor(getDarkColor("TBL")));
                calenderViewHolder.dateText2.setBackgroundColor(Color.parseColor(getDarkColor("TBL")));
                calenderViewHolder.title.setTextColor(Color.parseColor(getDarkColor("TBL")));
                calenderViewHolder.subTitle.setTextColor(Color.parseColor(getDarkColor("TBL")));
                // Only TBL shows the time line; a start time "09:00" and an end time "10:00" read
                // "09:00 to 10:00".
                calenderViewHolder.timeDuration.setVisibility(View.VISIBLE);
                calenderViewHolder.timeDuration.setText(calendarBean.getStart_time()+" to "
                        +calendarBean.getEnd_time());
                typeString = "TIME TABLE";
            }

            // For example, title "Sports Day" with type ENT reads "Sports Day - EVENT".
            calenderViewHolder.title.setText(calendarBean.getTitle()+" - " + typeString);
        }else {
            calenderViewHolder.title.setText("");
        }

        // A null description hides the subtitle rather than leaving old text in a reused row.
        if(calendarBean.getDescription()!= null) {
            calenderViewHolder.subTitle.setText(calendarBean.getDescription());
            calenderViewHolder.subTitle.setVisibility(View.VISIBLE);
        }else{
            calenderViewHolder.subTitle.setVisibility(View.GONE);
        }

            // The month ("M") and day ("D") boxes show the start date, and are empty without one.
            if(calendarBean.getStart_date()!= null) {

                calenderViewHolder.dateText1.setText(DatePickerUtil.getMonthorDateFromDate("" + calendarBean.getStart_date(), "M"));
                calenderViewHolder.dateText2.setText(DatePickerUtil.getMonthorDateFromDate("" + calendarBean.getStart_date(), "D"));
            }else {
                calenderViewHolder.dateText1.setText("");
                calenderViewHolder.dateText2.setText("");
            }

            // Unlike the boxes above, the range is built without a null check; both dates pass
            // through convertDateAndTime with the pattern yyyy-MM-dd and are joined by " to ".
            calenderViewHolder.dateDuration.setText(DatePickerUtil.convertDateAndTime("yyyy-MM-dd", calendarBean.getStart_date())+" to "+
                    DatePickerUtil.convertDateAndTime("yyyy-MM-dd", calendarBean.getEnd_date()));

        return view;
    }

    /**
     * Holds the six TextViews of one row, looked up once at inflation and reached later through
     * the row's tag.
     */
    public class CalenderViewHolder{
        TextView title,subTitle, dateDuration,timeDuration, dateText1, dateText2;
    }

    /**
     * Returns a hex colour string for Color.parseColor: "#2196f3" for TBL and "#4caf50" for any
     * other code. A null type throws because equals is called on it.
     */
    public String getDarkColor(String type){
        String color;

        if(type.equals("TBL")){
            color = "#2196f3";
        }else{
            color = "#4caf50";
        }

        return color;
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so listeners cannot
     * identify an entry through them and have to use the list directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Maps C, M and T to three hex strings, and any other value gets the same one as C; a null
     * argument throws.
     */
    public String getLightColor(String gender){
        String color;
        if(gender.equals("C")){
            color = "#81c784";
        }else if(gender.equals("M")){
            color = "#64b5f6";
        }else if(gender.equals("T")){
            color = "#f06292";
        }else{
            color = "#81c784";
        }

        return color;
    }
}
