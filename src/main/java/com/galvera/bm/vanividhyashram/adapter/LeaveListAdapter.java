/*
 * Renders LeaveBean entries as list rows showing the applicant name, date range, length, status
 * and reason. getView reuses a recycled row when it is given one and looks up the row's TextViews
 * on every call. The length is derived from the leave type and dates, and the status text and
 * colour come from the StaticValues constants.
 */
package com.galvera.bm.vanividhyashram.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;
import com.galvera.bm.vanividhyashram.utils.StaticValues;

import java.util.ArrayList;

import org.landerix.LeaveBean;

public class LeaveListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced in the constructor by the caller's list itself, so the rows follow that list.
     */
    ArrayList<LeaveBean> leaveBeen = new ArrayList<>();
    public LeaveListAdapter(Context c,ArrayList<LeaveBean> leaveBeen) {
        mContext = c;
        this.leaveBeen = leaveBeen;
    }

    public int getCount() {
        return leaveBeen.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View list;
        LayoutInflater inflater =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            list = new View(mContext);
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            list = inflater.inflate(R.layout.leave_list_adapter_layout, null);
        } else {
            list = convertView;
        }

        TextView title_applied = (TextView) list.findViewById(R.id.user_name);
        TextView date = (TextView) list.findViewById(R.id.date);
        TextView duration = (TextView) list.findViewById(R.id.duration);
        TextView status = (TextView) list.findViewById(R.id.leave_status);
        TextView reason = (TextView) list.findViewById(R.id.leave_reason);

        title_applied.setText(leaveBeen.get(position).getUserName());
        date.setText(DatePickerUtil.convertDateAndTime("yyyy-MM-dd",leaveBeen.get(position).getLeaveStartDate())+" to "+
        DatePickerUtil.convertDateAndTime("yyyy-MM-dd",leaveBeen.get(position).getLeaveEndDate()));

        // Type H always reads "Half Day". Otherwise equal start and end strings read "1 Day", and
        // any other range adds 1 to get_count_of_days, so a count of 3 reads "4 Days". A null
        // leave type or start date throws.
        if(leaveBeen.get(position).getLeaveType().equals("H")){
            duration.setText("Half Day");
        }else if(leaveBeen.get(position).getLeaveStartDate().equals(leaveBeen.get(position).getLeaveEndDate())){
            duration.setText("1 Day");
        }else {
            int days_count = DatePickerUtil.get_count_of_days(leaveBeen.get(position).getLeaveStartDate(),leaveBeen.get(position).getLeaveEndDate());
            duration.setText((days_count+1) +" Days");
        }

        // Statuses are compared with == against the constants; a status matching none of the three
        // keeps the text and colour a reused row already had.
        if(leaveBeen.get(position).getLeaveStatus() == StaticValues.LEAVEAPPLIED){
            status.setText("APPLIED");
            status.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
        }else if(leaveBeen.get(position).getLeaveStatus() == StaticValues.LEAVEAPPROVED){
            status.setText("APPROVED");
            status.setTextColor(ContextCompat.getColor(mContext,R.color.green));
        }
        else if(leaveBeen.get(position).getLeaveStatus() == StaticValues.LEAVEREJECTED){
            status.setText("REJECTED");
            status.setTextColor(ContextCompat.getColor(mContext,R.color.red));
        }

        reason.setText(leaveBeen.get(position).getLeaveReason());

        return list;
    }


}
