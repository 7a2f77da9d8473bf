/*
 * Posts a JSON request to a URL on a background thread through Util.executeHttpPost when the
 * device is online, then acts on the reply on the main thread. doInBackground stores the reply in
 * result. onPostExecute branches on it: null only closes the shared progress dialog. The
 * CONNECTEXP and EXCEPTION markers show a toast, or open TabActivity after a delay when a USERID
 * is stored. Other replies go to the ResponseHandler singleton, depending on reqCode and
 * StaticValues.serverStatusCode. StaticValues.progressDialog is dismissed at the end of each
 * branch that does not throw.
 */
package com.galvera.bm.vanividhyashram.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.galvera.bm.vanividhyashram.activity.SplashscreenActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.utils.ResponseHandler;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

public class HttpAsynctask extends AsyncTask<String, String, String> {

	private Context context;
	/**
	 * result holds the reply from Util.executeHttpPost and stays null when the device is offline
	 * or the post throws; reqCode selects how onPostExecute routes the reply.
	 */
	private String JsonRequest, result, url, reqCode, TAG = "HttpAsynctask";
	private ResponseHandler responseHandler;
	/**
	 * Set only by the five-argument constructor.
	 */
	private Context baseContext;
	
	public HttpAsynctask(String JsonRequest, Context context, String url, String reqCode) {
		this.JsonRequest = JsonRequest;
		this.context = context;
		this.url = url;
		this.reqCode = reqCode;
	}
	public HttpAsynctask(String JsonRequest, Context context, String url, String reqCode, Context baseContext) {
		this.JsonRequest = JsonRequest;
		this.context = context;
		this.url = url;
		this.reqCode = reqCode;
		this.baseContext = baseContext;
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "Going to start the async task..");
		Log.d(TAG, "Inside url : " + url);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) 
	{
		Log.e("TAG111", "inside doInBackground ----  ");
		try 
		{
			Log.e("TAG112", "inside try block ----  ");
			// When offline no request is sent and Util.messageShow gets the context cast to
			// Activity, so callers reaching this path must pass an Activity; any failure here is
			// caught below, leaving result null.
			if (Util.isOnline(context)) 
			{
				Log.d("TAG113", "JsonRequest : " + JsonRequest);
				result = Util.executeHttpPost(this.url,
						"Request", JsonRequest,
						this.context, reqCode);
				Log.d("TAG113.1", "JsonRequest : " + result);
			} 
			else 
			{
				Log.d("TAG113.1", "JsonRequest : " + JsonRequest);
				Util.messageShow((Activity) this.context,
						"Please check your network connectivity and try again");
			}
			Log.d(TAG, "inside doinbackground completed.");
		} catch (Exception e) {
			Log.e("TAG112.1", "inside doinbackground" + e.toString());

		}
		return this.result;
	}

	@Override
	protected void onPostExecute(final String result) 
	{
		try 
		{
			Log.d(TAG, "TabActivity.active-->try block1 : "+ TabActivity.active);
			Log.d(TAG, "result : " + result);
			// A null result (offline, or doInBackground threw) only closes the progress dialog.
			if(result == null)
			{
				if (StaticValues.progressDialog != null) {
					StaticValues.progressDialog.dismiss();
				}
			}
			else if(result.equals("CONNECTEXP"))
			{
				Log.d(TAG, "There is Connexn Exp2");
				if (StaticValues.progressDialog != null) {
					StaticValues.progressDialog.dismiss();
				}
				Log.d(TAG, "shared before : " +Util.retrieveFromSharedPrefrence(context, "USERID").length());
				if (Util.isOnline(this.context)) {
					Log.d(TAG, "There is Connexn Exp3");
					// A USERID that is empty after trim only gets a toast; otherwise TabActivity
					// is opened after SplashscreenActivity.DELAY_MILLIS milliseconds through a
					// Handler posted on the main thread.
					if (Util.retrieveFromSharedPrefrence(context, "USERID").trim().length()==0 ) {
						Log.d("print1", "print1");
						Toast.makeText(context,
								"We are facing a problem connecting server!!! Sorry for the inconvenience",
								Toast.LENGTH_LONG).show();
					} 
					else {
						Log.d(TAG, "There is Connexn Exp41");
						new Handler().postDelayed(new Runnable() {
						    @Override
						    public void run() {
						    	Util.goToIntent((Activity) context, TabActivity.class, true);
						    }
						}, SplashscreenActivity.DELAY_MILLIS);
					}
				} else {
					Log.d(TAG, "There is Connexn Exp31");
					Toast.makeText(
							context,
							"Device is Offline. Please check your Internet Connection and try again.",
							Toast.LENGTH_LONG).show();
				}
			}
			else if(result.equals("EXCEPTION"))
			{
				Log.d(TAG, "There is Connexn Exp21");
				if (Util.isOnline(this.context)) 
				{
					
					Log.d(TAG, "There is Connexn Exp5");
					if (Util.retrieveFromSharedPrefrence(context, "USERID").trim().length()==0 ) {
						Log.d("print2", "print2");
						Toast.makeText(context,
								"We are facing a problem connecting server!!! Sorry for the inconvenience",
								Toast.LENGTH_LONG).show();
						Log.d("print2", "");
					} 
					else {
						Log.d(TAG, "There is Connexn Exp51");
						new Handler().postDelayed(new Runnable() {
						    @Override
						    public void run() {
						    	Util.goToIntent((Activity) context, TabActivity.class, true);
						    	// After opening TabActivity the runnable rewrites the shared
						    	// SplashscreenActivity.DELAY_MILLIS to 2500 when
						    	// Util.retrieveBooleanSharedPrefrence returns true, else 0, which
						    	// sets the delay for any later post that reads it.
						    	if(Util.retrieveBooleanSharedPrefrence(context))
						    	SplashscreenActivity.DELAY_MILLIS = 2500;
						    	else
						    	SplashscreenActivity.DELAY_MILLIS = 0;
						    }
						}, SplashscreenActivity.DELAY_MILLIS);
					}
				} else {
					Log.d(TAG, "There is Connexn Exp21.1");
					Toast.makeText(
							context,
							"Device is Offline. Please check your Internet Connection and try again.",
							Toast.LENGTH_LONG).show();
				} 
				
			}
		// Response Handler
			else if((StaticValues.serverStatusCode == 200 && (reqCode == StaticValues.VERREQ || reqCode == StaticValues.JOINTPARTICIPANTREQ || reqCode == StaticValues.SYNCCALENDERREQ || reqCode == StaticValues.LEAVEREQ)) || (reqCode == StaticValues.FEEDBACKREQ)) {
				Log.d(TAG, "------------ To Response Handler --------------");
				responseHandler = ResponseHandler.getInstance();
				responseHandler.setResponse(context, result, reqCode, JsonRequest);

			} else if (StaticValues.serverStatusCode == 200
					&& reqCode == StaticValues.STATUSUPDATEREQ) { //UPDATE API
				Log.d(TAG, "UPDATE REQUEST");
				responseHandler = ResponseHandler.getInstance();
				responseHandler.setResponse(context, result, reqCode, JsonRequest);
			}
			else if (StaticValues.serverStatusCode == 200
					&& reqCode == StaticValues.DELETEREQ) { //DELETE API
				Log.d(TAG, "DELETE REQUEST");
			}

			// after handling response just make the progress bar disappear
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}

		} 
		catch (Exception e) 
		{
			Log.e(TAG, "catch block11" + e.toString());
		}
		super.onPostExecute(result);
	}

}
