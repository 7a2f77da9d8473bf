/*
 * Processes a server reply to a request the app sent earlier, using both JSON strings: the reply
 * and the original request. handleResponse parses them into RequestResponse objects and picks a
 * handler by the reply's transaction code; for status updates it also uses the status inside the
 * reply. The handlers write to SharedPreferences, to local tables through DBHandler, and to static
 * UI state in activities and fragments, and they dismiss the shared progress dialog. Sign-in runs
 * as a chain: a successful verify sends the participant-list request, and that reply's handler
 * sends the calendar sync request. The participant-list step reads mainParticipant, which only the
 * verify handler sets, so verify must have been handled first on this same instance.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.async.HttpAsynctask;
import com.galvera.bm.vanividhyashram.controller.DBHandler;
import com.galvera.bm.vanividhyashram.fragment.CalendarFragment;
import com.galvera.bm.vanividhyashram.fragment.LeaveFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.landerix.CalendarBean;
import org.landerix.LeaveBean;
import org.landerix.MsgInfo;
import org.landerix.MsgLoader;
import org.landerix.Participant;
import org.landerix.RequestResponse;
import org.landerix.StatusBean;
import org.landerix.Task;
import org.landerix.Users;
import org.garmeren.MessageController;
import org.jivesoftware.smack.util.StringUtils;

/**
 * One shared instance holds the inputs of the call in progress. Each setResponse overwrites them
 * and then handles the reply on the same thread, so handlers read only the values of the current
 * call.
 */
public class ResponseHandler {

	private static String TAG = "RESPONSEHANDLER";
	/**
	 * Parsed reply. The value assigned in setResponse is replaced by the parsed JSON in
	 * handleResponse before any handler reads it.
	 */
	private RequestResponse ResultRequestResponse;
	/**
	 * Parsed copy of the request that was sent. The calendar handler parses the raw requestStr
	 * again as a Participant.
	 */
	private RequestResponse requestRequestResponse;
	private Context context;
	private String resultStr;
	private String requestStr;
	private String reqType;
	private static ResponseHandler instance = null;

	private ResponseHandler() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static ResponseHandler getInstance() {

		if (instance == null) {
			instance = new ResponseHandler();
		}
		return instance;
	}
	/**
	 * The signed-in participant. Only handleVerifyRequest sets it, and only on a successful reply
	 * with a matching client id. handleGroupParticipantRequest reads its phone number and client
	 * id to build the calendar sync request, so it stays null until a verify reply has been
	 * handled.
	 */
	Participant mainParticipant = null;

	/**
	 * requestStr must be the JSON body that produced resultStr. The calendar handler reads the
	 * sync flag that was sent from it.
	 */
	public void setResponse(Context context, String resultStr, String reqType,
			String requestStr) {

		this.context = context;
		this.reqType = reqType;
		this.resultStr = resultStr;
		this.requestStr = requestStr;

		ResultRequestResponse = RequestResponse.getInstance();
		requestRequestResponse = RequestResponse.getInstance();
		Log.d(TAG, "request code : " + reqType);
		Log.d(TAG, "reqType : " + reqType);

		// Runs before setResponse returns, so all database and UI work happens on the caller's
		// thread.
		handleResponse();
	}

	public void handleResponse() {

		try {

			Log.d(TAG, "handleResponse : context : " + context);
			// The context must be an Activity. Any other type throws here, and the catch below
			// only logs it, so nothing is handled.
			Activity activity = (Activity) context;
			Log.d(TAG, "Handling resp : " + resultStr);
			ResultRequestResponse = Converter
					.convertJsonToRequestResponse(resultStr);
			requestRequestResponse = Converter
					.convertJsonToRequestResponse(requestStr);
			Log.d(TAG,
					"After conversion to request response, txn code: "
							+ ResultRequestResponse.getTxnCode());
			// Dispatch on transaction code. A code that matches no branch is silently ignored. A
			// null code throws on equals and is logged by the catch.
			if (ResultRequestResponse.getTxnCode().equals(StaticValues.VERREQ)) {
				handleVerifyRequest(activity);
			} else if (ResultRequestResponse.getTxnCode().equals(StaticValues.JOINTPARTICIPANTREQ)) {
				handleGroupParticipantRequest(activity);
			} else if (ResultRequestResponse.getTxnCode().equals(StaticValues.SYNCCALENDERREQ)) {
				handleCalendarSyncRequest(activity);
			} else if (ResultRequestResponse.getTxnCode().equals(StaticValues.LEAVEREQ)) {
				handleLeaveRequest(activity);
			} else if (ResultRequestResponse.getTxnCode().equals(StaticValues.FEEDBACKREQ)) {
				handleFeedbackRequest(activity);
			} else if (ResultRequestResponse.getTxnCode().equals(StaticValues.STATUSUPDATEREQ)) {
				// Status-update replies carry a StatusBean JSON in txnMsg. Its status chooses the
				// handler, and its msgId chooses the row to update. An unmatched status does
				// nothing.
				StatusBean statusBean = Converter
						.convertJsonToTaskStatusBean(ResultRequestResponse
								.getTxnMsg());

				if (statusBean.getStatus().equals(StaticValues.MSG_DELIVERY)) {

					handleMessageDeliveryRequest(activity, statusBean);

				} else if (statusBean.getStatus().equals(StaticValues.MSG_READ)) {
					handleMessageReadRequest(activity, statusBean);
				} else if (statusBean.getStatus().equals(StaticValues.EVENTINPROG)) {
					handleEventProgressRequest(activity, statusBean);
				} else if (statusBean.getStatus().equals(StaticValues.EVENTCONFIRM)) {
					handleEventCompletionRequest(activity, statusBean);
				} else if (statusBean.getStatus().equals(StaticValues.TASKINPROG)) {
					// In-progress and completed task statuses share one handler, so both get the
					// same success and failure writes.
					handleTaskCompletionRequest(activity, statusBean);
				} else if (statusBean.getStatus().equals(StaticValues.TASKCOMP)) {
					handleTaskCompletionRequest(activity, statusBean);
				} else if (statusBean.getStatus().equals(StaticValues.PAYPAID)) {
					handlePaymentCompletionRequest(activity, statusBean);
				} else if (statusBean.getStatus().equals(StaticValues.PAYFAIL)) {
					handlePaymentFailedRequest(activity, statusBean);
				}
			}

			else if (ResultRequestResponse.getTxnCode().equals(StaticValues.DELETEREQ)) {

				// Delete replies also carry a StatusBean, whose msgId names the payment row.
				StatusBean statusBean = Converter
						.convertJsonToTaskStatusBean(ResultRequestResponse
								.getTxnMsg());
				handleDeleteRequest(activity, statusBean);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	/**
	 * On a SUCCESS reply with a body, the participant is parsed and accepted only if its client id
	 * equals the app's client_id resource. It is then saved to preferences and participant_tb, and
	 * the participant-list request is sent. A SUCCESS reply with a matching id leaves the progress
	 * dialog open for the rest of the chain. Any other result code brings back the login screen
	 * and clears USERID.
	 */
	private void handleVerifyRequest(Activity activity) {

		try {

			Log.d(TAG, "HandleVerifyReq : "
					+ ResultRequestResponse.getResCode());

			if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

				if (ResultRequestResponse.getTxnMsg() != null) {
					mainParticipant = Converter
							.convertJsonToParticipant(ResultRequestResponse
									.getTxnMsg());

					// "M" marks the signed-in participant. handleGroupParticipantRequest leaves
					// "M" entries out of the in-memory Users list.
					mainParticipant.setType("M");

					String clientIdFromResource = context.getResources()
							.getString(R.string.client_id);
					Log.d(TAG,
							"Comparing client id : obtained : "
									+ mainParticipant.getClient_id()
									+ " : actual : " + clientIdFromResource);
					if (mainParticipant.getClient_id().equals(
							clientIdFromResource)) {

						// Store the new shared values is required for backup
						// and other functionality.
						Log.d(TAG, "Saved in Shared is "
								+ mainParticipant.getPhoneNo());
						Log.d(TAG, "Saved in Shared is "
								+ mainParticipant.getPhoneNo());

						// USERID holds the decrypted phone number, because the number arrives
						// encrypted. PASSWORD holds the participant's username field as received.
						Util.storeIntoSharedPrefrence(context,
								"USERID",
								StaticValues.securityAES_RES
										.getDecryptData(mainParticipant
												.getPhoneNo()// Mobile number
																// arrives
																// encrypted
										));

						Log.d(TAG, "Check 1");
						Util.storeIntoSharedPrefrence(context,
								"PASSWORD",
								mainParticipant.getUsername());
						Log.d(TAG, "Check 2");
						mainParticipant.setPhoneNo(mainParticipant.getPhoneNo());
						Log.d(TAG, "Check 3");

						// The stored JSON keeps the phone number in its encrypted form. The
						// outgoing participant-list request below is built from the same object.
						String participantStr = Converter
								.convertParticipantToJson(mainParticipant);
						Log.d(TAG, "Check 4");
						Util.storeIntoSharedPrefrence(context,
								"PARTICIPANT",
								participantStr);
						Log.d(TAG, "Check 5");

						// The photo path is stored under the participant id only when nothing is
						// saved there yet, so an existing entry is never overwritten.
						if (StringUtils.isNullOrEmpty(Util
								.retrieveFromSharedPrefrence(context,
										mainParticipant.getId()))) {
							Log.d(TAG, "Check 6");
							Util.storeIntoSharedPrefrence(context,
									mainParticipant.getId(),
									mainParticipant.getPhotoPath());
							Log.d(TAG, "Check 7");
						}

						Log.d(TAG, "updateAndDeleteHandler participant : start");
						// Called with no values, no where clause and the false flag, the same form
						// used elsewhere in this class to remove rows. It runs before the insert
						// below writes the verified participant.
						DBHandler.updateAndDeleteHandler(
								"participant_tb", null, null,
								null, false, activity);
						Log.d(TAG, "updateAndDeleteHandler participant : end");

						Log.d(TAG, "insertHandler participant : start");
						DBHandler.insertHandler(
								"participant_tb",
								participantStr,
								activity);
						Log.d(TAG, "insertHandler participant : end");
						Log.d(TAG,
								"Retrieved from shared backup info : "
										+ Util.retrieveFromSharedPrefrence(
												context,
												"BACKUP"));

						// A blank BACKUP preference means no backup setting exists yet. The
						// default row with value "0" is then inserted and the preference set to
						// "0", so later sign-ins skip this step.
						if (Util.retrieveFromSharedPrefrence(context,
								"BACKUP").trim()
								.length() == 0) {
							Log.d(TAG, "insertHandler settings : start");
							DBHandler.insertHandler("settings_tb",
									"{'options':'backup','value':'0'}",
									activity);
							Log.d(TAG, "insertHandler settings : end");
							Util.storeIntoSharedPrefrence(context,
									"BACKUP", "0");
						}

						// Forward the participant list request to the server
						// so that the client can fetch and sync all the
						// participants.
						new HttpAsynctask(Converter
								.convertParticipantToJson(mainParticipant),
								context,
								"https://api.example:8080/LiteServer/app/Service/Receiver",
								StaticValues.JOINTPARTICIPANTREQ).execute();

					} else {
						// Client id mismatch: only a message is shown. Nothing is stored and no
						// further request is sent.
						Util.messageShow(
								context,
								"Your mobile number is not registered in "
										+ context.getResources().getString(
												R.string.app_name));
					}
				}

			} else {
				// Failed verification: the login form is shown again and the content area hidden,
				// and the server's message is displayed.
				LinearLayout loginLayout = (LinearLayout) activity
						.findViewById(R.id.login_layout);
				LinearLayout contentLayout = (LinearLayout) activity
						.findViewById(R.id.fullscreen_content);
				loginLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				Util.messageShow(context, ResultRequestResponse.getResMsg());

				Util.removeSharedPreference(
						activity, "USERID");
				SplashscreenActivity.actionBar.show();
				if (StaticValues.progressDialog != null) {
					StaticValues.progressDialog.dismiss();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}
	}

	/**
	 * The reply lists every participant. Each one is written to participant_tb and gets its photo
	 * path stored if absent, and all except "M" are loaded into Users. The calendar sync request
	 * is sent after the try, whether the reply succeeded, failed or threw.
	 */
	private void handleGroupParticipantRequest(Activity activity) {

		Log.d(TAG, "Handling group participants");
		// The list of participants is obtained. For each participant,
		// store the photo path if it is not stored yet.

		try {
			if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

				// A txnMsg of "001" is treated like an empty body. The list is skipped, but the
				// login navigation below still runs.
				if (ResultRequestResponse.getTxnMsg() != null && !ResultRequestResponse.getTxnMsg().equals("001")) {

					ArrayList<String> messageArray = new ArrayList<String>();
					ArrayList<Participant> participantList = new ArrayList<Participant>();
					ArrayList<Participant> participants = Converter
							.convertJsonToArrayListOfParticipant(ResultRequestResponse
									.getTxnMsg());
					if (participants != null) {
						for (int i = 0; i < participants.size(); i++) {
							Participant participant = participants.get(i);
							if (StringUtils
									.isNullOrEmpty(Util
											.retrieveFromSharedPrefrence(
													context,
													participant.getId()))) {
								Util.storeIntoSharedPrefrence(context,
										participant.getId(),
										participant.getPhotoPath());
							}

							// Example: a list of three where one entry has type "M" puts two
							// participants into Users, but all three rows are inserted.
							if (!"M".equals(participant.getType())) {
								participantList.add(participant);
							}

							DBHandler.insertHandler(
									"participant_tb",
									Converter
											.convertParticipantToJson(participant),
									activity);

						}
						// Users and MsgLoader are cleared first, so the in-memory state reflects
						// only this reply.
						Users users = Users.getInstance();
						users.clear();
						MsgLoader.getInstance().clear();
						users.LoadParticipants(participantList);

						participantList.clear();
					}
				}

				// The static loggedIn flag makes the jump to TabActivity happen once. A later
				// participant-list reply still refreshes the data but does not open the activity
				// again.
				if(!SplashscreenActivity.loggedIn){
					SplashscreenActivity.loggedIn = true;
					Util.goToIntent(activity, TabActivity.class, true);
				}
			} 
			else { //failed

				Log.d(TAG, "handleGroupParticipantRequest : FAILURE");
				// Do nothing, for the time being.

			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}
		

		// This part lies outside the try, so an exception here, such as from a null
		// mainParticipant, propagates to handleResponse's catch and is logged there.
		int count = MessageController.getCalendarCount(context);

		// The request carries only the sync flag, phone number and client id. Example: a calendar
		// count of 0 sends "F", and a count of 4 sends "H".
		Participant participant = new Participant();

		// "H" when calendar entries already exist, "F" otherwise
		if (count > 0) {

			participant.setCalendar_sync("H");

		} else {

			participant.setCalendar_sync("F");
		}

		participant.setPhoneNo(mainParticipant.getPhoneNo());

		participant.setClient_id(mainParticipant.getClient_id());

		new HttpAsynctask(Converter.convertParticipantToJson(participant),
				context, "https://api.example:8080/LiteServer/app/Service/Receiver",
				StaticValues.SYNCCALENDERREQ).execute();
	}

	/**
	 * The flag this client sent is recovered by parsing the stored request as a Participant. "F"
	 * replaces the local non-"ENT" calendar rows with the server's list. Any other value adds the
	 * server's rows to the existing ones.
	 */
	private void handleCalendarSyncRequest(Activity activity) {

		Log.d(TAG, "ResultRequestResponse : " + this.requestStr);
		try {
			if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {
				if (ResultRequestResponse.getTxnMsg() != null) {

					Participant participant = Converter
							.convertJsonToParticipant(this.requestStr);

					ArrayList<CalendarBean> calendars = Converter
							.convertJsonToArrayListOfCalendarBean(ResultRequestResponse.getTxnMsg());

					// Start and end dates are reformatted in place, so the rows inserted below
					// carry the converted format.
					for (int j = 0; j < calendars.size(); j++) {

						CalendarBean cb = calendars.get(j);

						cb.setStart_date(DatePickerUtil.getFormattedCalendarDate(cb.getStart_date()));

						cb.setEnd_date(DatePickerUtil.getFormattedCalendarDate(cb.getEnd_date()));

					}

					Log.d(TAG,
							"participant.getCalendar_sync() : "
									+ participant.getCalendar_sync()
									+ participant.getPhoneNo()
									+ participant.getClient_id());

					// Only rows whose type is not "ENT" are removed, so "ENT" entries survive a
					// full sync.
					if (participant.getCalendar_sync().equals("F")) {

						DBHandler.updateAndDeleteHandler(
								"calendar_tb", null,
								"type !=?",
								new String[] { "ENT" },
								false, activity);
					}

					if (calendars != null) {

						for (int j = 0; j < calendars.size(); j++) {
							DBHandler.insertHandler(
									"calendar_tb",
									Converter
											.convertCalendarBeanToJson(calendars
													.get(j)),
									activity);
						}
					}
				}

				// Also runs on SUCCESS with an empty body. The fragment's selected month and year
				// are set only if unset, then the list reloads for today. Example: a date in March
				// gives selectedDate "03" and a four-digit selectedYear, and the list is loaded
				// for the "yyyy-MM-dd" form of today.
				Calendar calendar = Calendar.getInstance();
				Date date = new Date(calendar.getTimeInMillis());

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				SimpleDateFormat monthFormat = new SimpleDateFormat("MM");

				if (CalendarFragment.selectedDate == null) {
					CalendarFragment.selectedDate = monthFormat.format(date);
				}

				SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
				if (CalendarFragment.selectedYear == null) {
					CalendarFragment.selectedYear = yearFormat.format(date);
				}

				CalendarFragment.loadListData(activity,
						dateFormat.format(date), true);

			} else { // failed

				Log.d(TAG, "handleCalendarSyncRequest : FAILURE");
			}

			// Dismisses the progress dialog that the verify and participant-list steps left open.
			// It is dismissed here on both success and failure.
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {

			Log.e(TAG, "handleCalendarSyncRequest exp : " + e.toString());

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}
	}

	/**
	 * The success message is shown before the body is parsed. The body's leave is stored locally
	 * with status LEAVEAPPLIED and the leave list is reloaded. On failure, only an error message
	 * is shown.
	 */
	private void handleLeaveRequest(Activity activity) {

		Log.d(TAG, "Handling leave request");

		try {

			if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

				Util.messageShow(context, "Your leave request has been posted successfully.");
				
				if (ResultRequestResponse.getTxnMsg() != null) {

					Log.d(TAG,"ResultRequestResponse.getTxnMsg() : "+ ResultRequestResponse.getTxnMsg());
					
					LeaveBean leaveBean = Converter .convertJsonToLeaveBean(ResultRequestResponse.getTxnMsg());
					
					// Raw lookup of the applicant by userId in participant_tb. A null result keeps
					// the blank Participant made below, so userName takes whatever a new
					// Participant returns from getName.
					String personStr = DBHandler.selectHandler( "participant_tb", null,"SELECT * FROM participant_tb where id=?",new String[] { leaveBean.getUserId() }, "RAW", true, false, false, context);
					
					
					
					Log.d(TAG, "getParticipantsBasedOnUserId : " + personStr);
					Participant person = new Participant();
					if (personStr != null) {
						person = Converter.convertJsonToParticipant(personStr);
					}

					leaveBean.setLeaveStartDate(DatePickerUtil.getFormattedLeaveDate(leaveBean.getLeaveStartDate()));
					leaveBean.setLeaveEndDate(DatePickerUtil.getFormattedLeaveDate(leaveBean.getLeaveEndDate()));
					leaveBean.setUserName(person.getName());
					leaveBean.setLeaveStatus(StaticValues.LEAVEAPPLIED);
					DBHandler.insertHandler("leave_tb",
							Converter.convertLeaveBeanToJson(leaveBean),
							activity);
					
					// Reloads the fragment's list so the inserted leave row appears. This casts
					// context to Activity, just as handleResponse did.
					LeaveFragment.loadLeaveList((Activity) context);

				}

			} else { // failed

				Log.d(TAG, "handleLeaveRequest : FAILURE");
				Util.messageShow(context, "Some error occurred while posting your leave request. Please try again later.");

			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, "handleLeaveRequest exp : " + e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * Shows only a success or error message. Nothing is stored.
	 */
	private void handleFeedbackRequest(Activity activity) {

		Log.d(TAG, "Handling leave request");

		try {

			if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

				Util.messageShow(context, "Your feedback has been submitted successfully.");

			} else { // failed

				Util.messageShow(context, "Some error occurred while posting your feedback. Please try again later.");
				Log.d(TAG, "handleLeaveRequest : FAILURE");
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, "handleFeedbackRequest exp : " + e.toString());
			
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * A fresh MsgInfo is built, and only the fields set below are given values. On SUCCESS the
	 * message row for msgId is marked synced "Y". On FAILURE the row is set to delivery "D" and
	 * sync "N". Any other result code, or a null body, writes nothing.
	 */
	private void handleMessageDeliveryRequest(Activity activity,
			StatusBean statusBean) {

		Log.d(TAG, "handleMessageDeliveryRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				MsgInfo info = new MsgInfo();

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

					Log.d(TAG, "handleMessageDeliveryRequest : SUCCESS");
					
					info.setSync("Y");

					DBHandler.updateAndDeleteHandler(
							"msginfo_tb",
							Converter.convertMsgInfoToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {

					Log.d(TAG, "handleMessageDeliveryRequest : FAILURE");
					
					info.setDeliveryStatus("D");
					info.setSync("N");

					// The extra deliveryStatus=? condition means only a row already marked "D" for
					// this msgId is updated.
					DBHandler.updateAndDeleteHandler(
							"msginfo_tb",
							Converter.convertMsgInfoToJson(info),
							"msgid=? and deliveryStatus=?",
							new String[] { statusBean.getMsgId(),"D" }, true, activity);

				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * On SUCCESS the message row for msgId is marked synced "Y". A null body skips all writes, but
	 * the dialog is still dismissed.
	 */
	private void handleMessageReadRequest(Activity activity,
			StatusBean statusBean) {

		Log.d(TAG, "handleMessageReadRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				MsgInfo info = new MsgInfo();

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {
					Log.d(TAG, "handleMessageReadRequest : SUCCESS");

					info.setSync("Y");

					DBHandler.updateAndDeleteHandler(
							"msginfo_tb",
							Converter.convertMsgInfoToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true,
							activity);

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {

					Log.d(TAG, "handleMessageReadRequest : FAILURE");
					
					info.setReadStatus("R");
					info.setDeliveryStatus("D");
					info.setSync("N");

				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * The event row for msgId is marked synced on SUCCESS. On FAILURE it goes back to status "P"
	 * with sync "N", which leaves it pending for another attempt.
	 */
	private void handleEventProgressRequest(Activity activity,
			StatusBean statusBean) {

		Log.d(TAG, "handleEventProgressRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				Task info = new Task();
				

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

					Log.d(TAG, "handleEventProgressRequest : SUCCESS");
					
					info.setSync("Y");

					DBHandler.updateAndDeleteHandler(
							"event_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {

					Log.d(TAG, "handleEventProgressRequest : FAILURE");
					
					info.setStatus("P");
					info.setSync("N");

					DBHandler.updateAndDeleteHandler(
							"event_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);

				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * Same as the progress handler, on event_tb, except that FAILURE writes status "C".
	 */
	private void handleEventCompletionRequest(Activity activity,
			StatusBean statusBean) {

		Log.d(TAG, "handleEventCompletionRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				Task info = new Task();

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

					Log.d(TAG, "handleEventCompletionRequest : SUCCESS");
					
					info.setSync("Y");

					DBHandler.updateAndDeleteHandler(
							"event_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {
					Log.d(TAG, "handleEventCompletionRequest : FAILURE");
					
					info.setStatus("C");
					info.setSync("N");

					DBHandler.updateAndDeleteHandler(
							"event_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);
				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * Writes to task_tb. SUCCESS marks the row synced. FAILURE writes status "C" and sync "N",
	 * whichever task status was reported.
	 */
	private void handleTaskCompletionRequest(Activity activity,
			StatusBean statusBean) {

		Log.d(TAG, "handleTaskCompletionRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				Task info = new Task();

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

					Log.d(TAG, "handleTaskCompletionRequest : SUCCESS");
					
					info.setSync("Y");

					DBHandler.updateAndDeleteHandler(
							"task_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {

					Log.d(TAG, "handleTaskCompletionRequest : FAILURE");
					
					info.setStatus("C");
					info.setSync("N");

					DBHandler.updateAndDeleteHandler(
							"task_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);
				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * Writes to payment_tb by msgId. SUCCESS sets sync "Y". FAILURE writes status "C" and sync
	 * "N".
	 */
	private void handlePaymentCompletionRequest(Activity activity,
			StatusBean statusBean) {

		Log.d(TAG, "handlePaymentCompletionRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				Task info = new Task();

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

					Log.d(TAG, "handlePaymentCompletionRequest : SUCCESS");

					info.setSync("Y");

					DBHandler.updateAndDeleteHandler(
							"payment_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {

					Log.d(TAG, "handlePaymentCompletionRequest : FAILURE");
					
					info.setStatus("C");
					info.setSync("N");

					DBHandler.updateAndDeleteHandler(
							"payment_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);
				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * Performs exactly the same payment_tb writes as handlePaymentCompletionRequest for each
	 * result code.
	 */
	private void handlePaymentFailedRequest(Activity activity,
			StatusBean statusBean) {

		Log.d(TAG, "handlePaymentFailedRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				Task info = new Task();

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {
					Log.d(TAG, "handlePaymentFailedRequest : SUCCESS");
					
					info.setSync("Y");

					DBHandler.updateAndDeleteHandler(
							"payment_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {

					Log.d(TAG, "handlePaymentFailedRequest : FAILURE");
					
					info.setStatus("C");
					info.setSync("N");

					DBHandler.updateAndDeleteHandler(
							"payment_tb", Converter
									.convertTaskToJson(info), "msgid=?",
							new String[] { statusBean.getMsgId() }, true, activity);
				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * SUCCESS only logs. FAILURE removes the payment_tb row with the reply's msgId. A null body
	 * skips both.
	 */
	private void handleDeleteRequest(Activity activity, StatusBean statusBean) {

		Log.d(TAG, "handleDeleteRequest");

		try {

			if (ResultRequestResponse.getTxnMsg() != null) {

				if (ResultRequestResponse.getResCode().equals(StaticValues.SUCCESS)) {

					Log.d(TAG, "handleDeleteRequest : SUCCESS");

				} else if (ResultRequestResponse.getResCode().equals(StaticValues.FAILURE)) {
					Log.d(TAG, "handleDeleteRequest : FAILURE");

					DBHandler.updateAndDeleteHandler(
							"payment_tb", null, "msgid=?",
							new String[] { statusBean.getMsgId() }, false, activity);
				}
			}

			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
		}

	}

	/**
	 * Writes a MsgInfo to the msginfo_tb row matching the StatusBean's msgId on a background
	 * thread, off the caller's thread.
	 */
	private class UpdateTask extends AsyncTask<String, Void, Boolean> {

		StatusBean statusBean;
		Activity activity;
		MsgInfo msginfo;

		public UpdateTask(StatusBean statusBean, Activity activity,
				MsgInfo msginfo) {

			super();
			this.statusBean = statusBean;
			this.activity = activity;

			this.msginfo = msginfo;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Runs on a worker thread. The Boolean that DBHandler returns becomes the task result.
			return DBHandler.updateAndDeleteHandler(
					"msginfo_tb",
					Converter.convertMsgInfoToJson(msginfo), "msgid=?",
					new String[] { statusBean.getMsgId() }, true, activity);
		}

		protected void onPostExecute(boolean b) {
			Log.d("UpdateTask", "onPostExecute : " + b);

		}

	}

}
