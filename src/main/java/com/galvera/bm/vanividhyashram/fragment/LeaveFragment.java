/*
 * Shows a two-tile grid whose taps open either a leave-request dialog or a feedback dialog, above
 * a list of leave records read from the local leave_tb table through DBHandler. onCreateView
 * builds participantArray from participant_tb rows whose type is not "G". Both dialogs show that
 * array in their spinners and look up the full Participant row by the chosen name. On submit, a
 * dialog turns a bean into JSON, starts an HttpAsynctask tagged LEAVEREQ or FEEDBACKREQ, stores a
 * new progress dialog in StaticValues and dismisses itself. The list view, its adapter and the
 * date flag are static, so loadLeaveList works on the views that onCreateView bound most recently
 * and needs onCreateView to have run first.
 */
package com.galvera.bm.vanividhyashram.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.adapter.LeaveFragmentGridAdapter;
import com.galvera.bm.vanividhyashram.adapter.LeaveListAdapter;
import com.galvera.bm.vanividhyashram.async.HttpAsynctask;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.NonScrollGridView;
import com.galvera.bm.vanividhyashram.utils.NonScrollListView;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.landerix.FeedbackBean;
import org.landerix.LeaveBean;
import org.landerix.Participant;

/**
 * Reached through getInstance, which hands back the same object on every call after the first, so
 * instance fields such as participants carry over between view creations.
 */
public class LeaveFragment extends Fragment {

    static String TAG = LeaveFragment.class.getSimpleName();
    /**
     * Shown or hidden by loadLeaveList depending on whether at least one leave row was loaded.
     */
    static LinearLayout leaveListLayout;

    static  LeaveFragment leaveFragment;
    NonScrollGridView gridView;
    /**
     * The tile order here must match gridIcons index for index and the position switch in
     * onCreateView, where 0 opens the leave dialog and 1 opens the feedback dialog.
     */
    String[] gridTitle = {
            "Leave",
            "Feedback",
    };
    int[] gridIcons = {
            R.drawable.ic_leave,
            R.drawable.ic_feed,
    };

    public static NonScrollListView leaveList;
    public static LeaveListAdapter leaveListAdapter;
    /**
     * loadLeaveList clears this list and may replace it with the converter's list, then wraps
     * whichever list results in a new adapter.
     */
    public static ArrayList<LeaveBean> leaveBeen = new ArrayList<>();

    LeaveFragmentGridAdapter leaveFragmentGridAdapter;
    LeaveDialogBox leaveDialogBox;
    FeedBackDialogBox feedBackDialogBox;

    ArrayList<Participant> participants = new ArrayList<>();
    /**
     * Holds names in the same index order as participants, so a spinner position maps straight to
     * a name. It starts empty, so a dialog opened before any participants load gets no names.
     */
    String[] participantArray = new String[0];


    public LeaveFragment() {
    }

    /**
     * Creates the instance only when none exists yet, so later calls return the same fragment.
     */
    public static LeaveFragment getInstance(){
        if(leaveFragment == null){
            leaveFragment = new LeaveFragment();
        }
        return leaveFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        gridView = (NonScrollGridView) view.findViewById(R.id.leave_fragment_grid);
        leaveList = (NonScrollListView) view.findViewById(R.id.leave_list);
        leaveListLayout = (LinearLayout) view.findViewById(R.id.leave_list_layout);
        leaveFragmentGridAdapter = new LeaveFragmentGridAdapter(getActivity(), gridTitle, gridIcons);
        gridView.setAdapter(leaveFragmentGridAdapter);


        // Runs right after leaveList and leaveListLayout are bound, because loadLeaveList writes
        // to those static views.
        loadLeaveList(getActivity());


        // for user list
        participants.clear();
        String clientList = getParticipantsBasedOnType(getActivity());

        // A null or blank result leaves participantArray as it was, which is empty on first
        // creation. With three matching rows the array gets three names, in the order the
        // converter returns them.
        if (clientList != null) {
            if (clientList.trim().length() > 0) {
                participants.addAll(Converter.convertJsonToArrayListOfParticipant(clientList));
                participantArray = new String[participants.size()];

                for (int i = 0; i < participants.size(); i++){
                    participantArray[i] = participants.get(i).getName();
                }
            }
        }





        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each tap builds a new dialog, so form fields and the selected participant never
                // carry over from a previous opening.
                switch (position){
                    case 0:
                        leaveDialogBox = new LeaveDialogBox(getActivity());
                        leaveDialogBox.show();
                        break;
                    case 1:

                        feedBackDialogBox = new FeedBackDialogBox(getActivity());
                        feedBackDialogBox.show();
                        break;
                }
            }
        });

        leaveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        return view;
    }

    /**
     * Clears leaveBeen, reads every leave_tb row, converts the text into LeaveBean objects and
     * attaches a new adapter to leaveList. The list layout is visible only when at least one leave
     * exists. Being static, it needs only an Activity, but it relies on leaveList and
     * leaveListLayout already being set by onCreateView.
     */
    public static void loadLeaveList(Activity activity) {
        Log.d(TAG, "Loading leave list");
        leaveBeen.clear();

        String leave = getAllLeaves(activity);
        Log.d(TAG, "loadLeaveList : leave : " + leave);

        // On a null result the adapter is not replaced, and leaveBeen stays empty after the clear,
        // so the layout below is hidden. A blank result attaches an adapter over the empty list.
        if (leave != null) {
            if (leave.trim().length() > 0) {
                leaveBeen = Converter.convertJsonToArrayListOfLeaveBean(leave);
            }
            Log.d(TAG, "loadLeaveList : size : " + leaveBeen.size());
            leaveListAdapter = new LeaveListAdapter(activity, leaveBeen);
            leaveList.setAdapter(leaveListAdapter);
            leaveListAdapter.notifyDataSetChanged();
        }

        if(leaveBeen.size() > 0){
            leaveListLayout.setVisibility(View.VISIBLE);
        }else{
            leaveListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Selects every participant whose type column is not "G", passing "G" as a bound argument.
     * Returns DBHandler's text result, which callers check for null or blank before parsing it as
     * JSON.
     */
    public  String getParticipantsBasedOnType(Context context) {
        String whereClause = "type" + " != ?" ;
        String[] whereArgs = new String[]{"G"};

        String result = DBHandler.selectHandler(
                "participant_tb", null,
                whereClause, whereArgs, null, false, false, false, context);

        Log.d(TAG,"getParticipantsBasedOnType : " + result);
        return  result;
    }

    /**
     * Uses "RAW" mode, where the full SQL statement goes in the where-clause parameter and no
     * arguments are bound.
     */
    public static  String getAllLeaves(Context context) {
        String sql = "SELECT * FROM leave_tb";
        String result = DBHandler.selectHandler(
                "leave_tb", null,
                sql, null, "RAW", false, false, false, context);
        Log.d(TAG,"getAllLeaves : " + result);
        return  result;
    }

    /**
     * Looks up participants by exact name. The name is a bound argument rather than part of the
     * SQL string, so quotes inside a name do not alter the statement.
     */
    public  String getParticipantsBasedOnName(Context context,String s) {
        String sSelectQuery = "SELECT * FROM participant_tb where name=?";
        String[] whereArgs = new String[]{s};
        String result = DBHandler.selectHandler(
                "participant_tb", null,sSelectQuery, whereArgs, "RAW", true, false, false, context);

        Log.d(TAG,"getParticipantBasedOnName : " + result);
        return  result;
    }


    /**
     * Feedback form in which a spinner picks the participant whose id and client id are sent with
     * the trimmed feedback text.
     */
    class FeedBackDialogBox extends Dialog implements View.OnClickListener{

        Activity activity;
        Button submitButton;
        Button cancelButton;
        EditText feedbackEdittext;
        Spinner userSpinner;
        ArrayAdapter<String> userSpinnerAdapter;
        /**
         * Begins as an empty Participant and is replaced each time the spinner reports a
         * selection.
         */
        Participant participant;

        FeedBackDialogBox(Activity activity){
            super(activity);
            participant = new Participant();
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because Android rejects window feature requests
            // once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.feedback_dialog_layout);

            submitButton = (Button) findViewById(R.id.submit_button);
            cancelButton = (Button) findViewById(R.id.cancel_button);
            feedbackEdittext = (EditText) findViewById(R.id.feedback_edittext);
            userSpinner = (Spinner) findViewById(R.id.user_spinner);
            // getActivity() and participantArray refer to the enclosing fragment, so the spinner
            // lists the names loaded in its latest onCreateView.
            userSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, participantArray);
            userSpinner.setAdapter(userSpinnerAdapter);


            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the name at the selected position and loads that participant's full
                    // row, so submit can use its id and client id.
                    String userInfo = getParticipantsBasedOnName(getActivity(),participantArray[userSpinner.getSelectedItemPosition()]);
                    participant = Converter.convertJsonToParticipant(userInfo);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.submit_button:
                    // Checks run in order: connectivity first, then non-blank text. Each failure
                    // shows a message and leaves the dialog open for another try.
                    if(Util.isOnline(getActivity())) {

                        if(feedbackEdittext.getText().toString().trim().length() > 0) {
                            FeedbackBean bean = new FeedbackBean();
                            bean.setUserId(participant.getId());
                            bean.setClientId(participant.getClient_id());
                            bean.setDescription(feedbackEdittext.getText().toString().trim());

                            String urlLink = "https://app-server.example:8080/LiteServer/api/Service/Receiver";
                            new HttpAsynctask(Converter.convertFeedBackBeanToJson(bean), getActivity(),
                                    urlLink, StaticValues.FEEDBACKREQ).execute();

                            // The progress dialog is kept in StaticValues rather than in this
                            // dialog, because this dialog is dismissed on the next line while the
                            // request is still running.
                            StaticValues.progressDialog = new ProgressDialog(getActivity());
                            StaticValues.progressDialog.setMessage("Loading");
                            StaticValues.progressDialog.show();
                            dismiss();
                        }else{
                            Util.messageShow(getActivity(),"Please enter text for feedback");
                        }
                    }else{
                        Util.messageShow(getActivity(), "Please check your internet connectivity and try again");
                    }
                    break;
                case R.id.cancel_button:
                    dismiss();
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    }
    /**
     * Leave form with from and to date buttons, a half-day checkbox, a participant spinner and a
     * free-text reason.
     */
    class LeaveDialogBox extends Dialog implements View.OnClickListener  {

        Activity activity;
        Button submitButton;
        Button cancelButton;
        Button fromDate;
        Button toDate;
        Spinner userSpinner;
        ArrayAdapter<String> userSpinnerAdapter;
        EditText leaveDescription;
        CheckBox halfDayCheckBox;
        DatePickerDialog datePickerDialog;
        DatePickerDialog.OnDateSetListener dateSetListener;
        /**
         * Shared by both date pickers, so opening the to-date picker starts from the last date
         * picked for either field.
         */
        Calendar myCalendar = Calendar.getInstance();
        /**
         * These hold dd/MM/yyyy strings written by onDateSet and stay null until a date is picked
         * for that field.
         */
        String from;
        String to;
        Participant participant;




        LeaveDialogBox(Activity activity) {
            super(activity);
            participant = new Participant();
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.leave_dialog_layout);

            submitButton = (Button) findViewById(R.id.submit_button);
            cancelButton = (Button) findViewById(R.id.cancel_button);
            halfDayCheckBox = (CheckBox) findViewById(R.id.half_day_checkbox);
            fromDate = (Button) findViewById(R.id.from_date);
            toDate = (Button) findViewById(R.id.to_date);
            userSpinner = (Spinner) findViewById(R.id.user_spinner);
            leaveDescription = (EditText) findViewById(R.id.leave_description);

            // With no names, the spinner gets no adapter and participant stays the empty instance.
            // Otherwise the first name is looked up at once, so participant matches the spinner's
            // initial item before any selection callback fires.
            if(participantArray.length > 0) {
                userSpinnerAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_dropdown_item, participantArray);
                userSpinner.setAdapter(userSpinnerAdapter);

                String userInfo = getParticipantsBasedOnName(getActivity(), participantArray[0]);

                if (userInfo != null) {
                    if (userInfo.trim().length() > 0) {
                        participant = Converter.convertJsonToParticipant(userInfo);
                    }
                }
            }

            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            fromDate.setOnClickListener(this);
            toDate.setOnClickListener(this);



            // One listener serves both date buttons. The isFromDate value set by the button that
            // opened the picker decides whether the result goes to from or to.
            dateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

                    view.setMinDate(System.currentTimeMillis());
                    Log.d(TAG,"DATE : " + dayOfMonth);
                    Log.d(TAG,"MONTH : " + monthOfYear);
                    Log.d(TAG,"YEAR : " + year);
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
                    // unchanged and the MM pattern prints it one higher: 0 becomes 01.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    if(isFromDate){
                        from = dateFormat.format(myCalendar.getTime());
                    }else{
                        to = dateFormat.format(myCalendar.getTime());
                    }
                    Log.d(TAG,"Selected date : " + dateFormat.format(myCalendar.getTime()));
                    updateLabel(dateFormat.format(myCalendar.getTime()));

                }
            };

            userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String userInfo = getParticipantsBasedOnName(getActivity(), participantArray[userSpinner.getSelectedItemPosition()]);
                    if (userInfo != null) {
                        if (userInfo.trim().length() > 0) {
                            participant = Converter.convertJsonToParticipant(userInfo);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Writes the formatted date onto the button that opened the picker. Submit later checks
         * those labels for "/" to tell whether a date was chosen.
         */
        private void updateLabel(String s) {
            if(isFromDate){
                fromDate.setText(s);
            }else{
                toDate.setText(s);
            }
        }

        @Override
        public void onClick(View v) {

            // A new bean is built on every click; only the submit branch fills it.
            LeaveBean leaveBean = new LeaveBean();
            switch (v.getId()){
                case R.id.submit_button:

                    try {

                        if(Util.isOnline(getActivity())) {

                            // A button label contains "/" only after onDateSet has written a
                            // formatted date to it. The request itself carries the from and to
                            // strings, not the labels.
                            if (fromDate.getText().toString().contains("/") ) {

                                if(toDate.getText().toString().contains("/")){
                                    if(leaveDescription.getText().toString().trim().length() > 0){

                                        // Rejects reasons of one to four characters after
                                        // trimming. For example, "sick" (4) is refused and "fever"
                                        // (5) is accepted.
                                        if(leaveDescription.getText().toString().trim().length()<5){
                                            Util.messageShow(getActivity(),"Please enter valid Leave Description");
                                        }else {

                                            leaveBean.setUserId(participant.getId());
                                            leaveBean.setClientId(participant.getClient_id());
                                            leaveBean.setLeaveStartDate(from);
                                            leaveBean.setLeaveEndDate(to);
                                            leaveBean.setLeaveReason(leaveDescription.getText().toString().trim());

                                            // Leave type is "H" when the half-day box is ticked
                                            // and "F" otherwise. Apart from that, both branches
                                            // send the same request and make the same
                                            // progress-dialog calls.
                                            if (halfDayCheckBox.isChecked()) {
                                                leaveBean.setLeaveType("H");

                                                String urlLink = "https://app-server.example:8080/LiteServer/api/Service/Receiver";
                                                new HttpAsynctask(Converter.convertLeaveBeanToJson(leaveBean), getActivity(),
                                                        urlLink, StaticValues.LEAVEREQ).execute();

                                                StaticValues.progressDialog = new ProgressDialog(getActivity());
                                                StaticValues.progressDialog.setMessage("Loading");
                                                StaticValues.progressDialog.show();
                                                dismiss();
                                            } else {
                                                leaveBean.setLeaveType("F");

                                                String urlLink = "https://app-server.example:8080/LiteServer/api/Service/Receiver";
                                                new HttpAsynctask(Converter.convertLeaveBeanToJson(leaveBean), getActivity(),
                                                        urlLink, StaticValues.LEAVEREQ).execute();

                                                StaticValues.progressDialog = new ProgressDialog(getActivity());
                                                StaticValues.progressDialog.setMessage("Loading");
                                                StaticValues.progressDialog.show();
                                                dismiss();
                                            }
                                        }
                                    }else{
                                        Util.messageShow(getActivity(),"Please enter Leave Description");
                                    }
                                }else{
                                    Util.messageShow(getActivity(),"Please select to date");
                                }
                            }else{
                                Util.messageShow(getActivity(),"Please select from date");
                            }
                        }else{
                            Util.messageShow(getActivity(), "Please check your internet connectivity and try again");
                        }
                    }catch (Exception e){
                        Util.messageShow(getActivity(), "Some unexpected error");
                    }
                    break;
                case R.id.cancel_button:
                    dismiss();
                    break;
                case R.id.from_date:
                    // Set before the picker opens so that onDateSet and updateLabel route the
                    // result to the from field.
                    isFromDate = true;
                    datePickerDialog  = new DatePickerDialog(getActivity(),dateSetListener, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    // Dates before the current moment cannot be selected.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.show();
                    break;
                case R.id.to_date:
                    isFromDate = false;
                    datePickerDialog  = new DatePickerDialog(getActivity(),dateSetListener, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                    datePickerDialog.show();
                    break;
                default:
                    dismiss();
                    break;
            }
        }
    }


    /**
     * A static flag shared by every LeaveDialogBox, read by both onDateSet and updateLabel. It
     * starts true.
     */
    public static boolean isFromDate = true;
}
