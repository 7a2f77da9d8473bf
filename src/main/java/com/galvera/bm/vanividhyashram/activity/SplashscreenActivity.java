/*
 * Acts as the start and login screen. It ensures a sync account exists, creates the storage
 * folders and database, and loads the saved USERID and PASSWORD from shared preferences. If either
 * is empty, the login form is shown; otherwise the splash image is shown and a verification
 * request is sent after DELAY_MILLIS. sendHttpRequest fills the Verify singleton, sends it as JSON
 * through HttpAsynctask, and schedules TabActivity when a PARTICIPANT value is already stored. The
 * permission results, StaticValues.progressDialog, firstStart and loggedIn are shared static state
 * that these paths read and write.
 */
package com.galvera.bm.vanividhyashram.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvera.bm.vanividhyashram.R;
import com.galvera.bm.vanividhyashram.accounts.SyncUtils;
import com.galvera.bm.vanividhyashram.async.HttpAsynctask;
import com.galvera.bm.vanividhyashram.controller.DatabaseProvider;
import com.galvera.bm.vanividhyashram.utils.Converter;
import com.galvera.bm.vanividhyashram.utils.StaticValues;
import com.galvera.bm.vanividhyashram.utils.Util;

import java.io.File;
import java.util.Calendar;

import org.landerix.MsgLoader;
import org.landerix.Verify;

@SuppressWarnings("unused")
public class SplashscreenActivity extends AppCompatActivity{
	private Activity activity;
	public static Calendar calendar;
	public static  ActionBar actionBar;
    private LinearLayout loginLayout, splashImageView;

    private EditText empID;
	private EditText password;
	private Button verifyButton;
	private String employeeID;
	private String pwd;
	private PendingIntent pendingIntent;
	//For Marshmallow permission
	static int hasWRITE_EXTERNAL_STORAGE, hasREAD_EXTERNAL_STORAGE,hasREAD_PHONE_STATE;
	/**
	 * Request code 1, matched by "case 1" in onRequestPermissionsResult.
	 */
	int PERMISSION_ALL = 1;
	String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
	private String TAG = "Splashscreen";
	private boolean isButtonClick = false;
	public static boolean loggedIn;

	TextView versionText;
    /**
     * 2500 ms wait applied before every automatic verification and every move to TabActivity.
     */
    public static int DELAY_MILLIS = 2500;
	/**
	 * Returns true without checking below Android M, or when context or permissions is null.
	 * Otherwise it returns false at the first permission that is not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		activity = this;
		// Runs first so that the permission check further down in onCreate reads current values.
		assignPermissionVals();
		// Create the account used by the sync adapter
		if(!Util.isAccountExist(activity)){
			SyncUtils.CreateSyncAccount(activity);
		}
		actionBar = getSupportActionBar();
		if(actionBar!=null)
			actionBar.hide();
		createDirectory();
		employeeID = Util.retrieveFromSharedPrefrence(getApplicationContext(),"USERID");
		pwd = Util.retrieveFromSharedPrefrence(getApplicationContext(), "PASSWORD");

		setTitle(Html.fromHtml(getResources().getString(R.string.splash_title)));

        loginLayout = (LinearLayout) findViewById(R.id.login_layout);

        splashImageView = (LinearLayout) findViewById(R.id.fullscreen_content);

		empID = (EditText)findViewById(R.id.empID);
		password = (EditText)findViewById(R.id.password);
		verifyButton = (Button)findViewById(R.id.verify);
		versionText = (TextView)findViewById(R.id.version);
		// The version label is a fixed string, not read from the package.
		versionText.setText("Version : 12(1.11)");
		// Clears MsgLoader's shared map each time this screen is created.
		clearValues();

		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StaticValues.firstStart = true;
				// Validation runs in this order: both fields empty gives the combined message; an
				// empty password field gives "Please Enter User ID"; an empty empID gives "Please
				// Enter Mobile Number"; and an empID whose trimmed length is not 10 (for example 9
				// characters) gives "Please Enter Valid Mobile Number". The length checks use
				// trimmed text, but the untrimmed text is what gets sent.
				if(password.getText().toString().trim().length() ==0 && empID.getText().toString().trim().length() ==0)
				{
					Util.messageShow(SplashscreenActivity.this, "Please Enter User ID and Mobile Number");
				}
					else if(password.getText().toString().trim().length()>0){
						if(empID.getText().toString().trim().length()>0){
							if(empID.getText().toString().trim().length()==10){
								// On M and above, permissions are checked again at click time; if
								// any is missing, a dialog asks again instead of logging in.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									assignPermissionVals();
									if (!(hasWRITE_EXTERNAL_STORAGE  == PackageManager.PERMISSION_GRANTED && hasREAD_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && hasREAD_PHONE_STATE == PackageManager.PERMISSION_GRANTED)) {
										messageShowPermission(SplashscreenActivity.this, "Please accept all the permissions to continue!");
									} else {
										try {
											// The progress dialog appears only when online, but
											// sendHttpRequest is still called offline and handles
											// that case itself.
											if (Util.isOnline(getApplicationContext())) {

												StaticValues.progressDialog = new ProgressDialog(SplashscreenActivity.this);
												StaticValues.progressDialog.setMessage("Loading");
												StaticValues.progressDialog.show();
											}
											createDirectory();
											sendHttpRequest(empID.getText().toString(), password.getText().toString());
										} catch (Exception e) {
										}
									}
								} else {
									try {
										if (Util.isOnline(getApplicationContext())) {

											StaticValues.progressDialog = new ProgressDialog(SplashscreenActivity.this);
											StaticValues.progressDialog.setMessage("Loading");
											StaticValues.progressDialog.show();
										}
										sendHttpRequest(empID.getText().toString(), password.getText().toString());
									} catch (Exception e) {
									}
								}
							}
							else{
								Util.messageShow(SplashscreenActivity.this, "Please Enter Valid Mobile Number");
							}
						}else{
							Util.messageShow(SplashscreenActivity.this, "Please Enter Mobile Number");
						}
					}else{
						Util.messageShow(SplashscreenActivity.this, "Please Enter User ID");
					}
			}
		});
		
		// Either credential missing or blank shows the login form; both present keep the splash
		// image.
		if(employeeID == null || employeeID.trim().equals("") || pwd == null || pwd.trim().equals("")){
			setVisiblity(true);
		}else{
			setVisiblity(false);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StaticValues.firstStart = false;

			// The request is asynchronous. The check below uses the values read at the start of
			// onCreate, so on a first run without permissions it fails, and automatic login
			// continues from onRequestPermissionsResult instead.
			if (!hasPermissions(this, PERMISSIONS)) {
				ActivityCompat.requestPermissions(SplashscreenActivity.this, PERMISSIONS, PERMISSION_ALL);
			}
			if(hasWRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && hasREAD_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && hasREAD_PHONE_STATE == PackageManager.PERMISSION_GRANTED){
				if(employeeID!=null && !employeeID.trim().equals("")){
					createDirectory();
					new Handler().postDelayed(new Runnable(){public void run(){
						sendHttpRequest(employeeID, pwd);
					}}, DELAY_MILLIS);
				}

			}

		}else{
			StaticValues.firstStart = false;
			if(employeeID!=null && !employeeID.trim().equals("")){
				createDirectory();
				new Handler().postDelayed(new Runnable(){public void run(){
					sendHttpRequest(employeeID, pwd);
				}}, DELAY_MILLIS);
			}
		}

	}

	/**
	 * READ_EXTERNAL_STORAGE is checked only on Jelly Bean and above. Below that, the static field
	 * keeps its previous value, which defaults to 0, the value of PERMISSION_GRANTED.
	 */
	public void assignPermissionVals(){
		 hasWRITE_EXTERNAL_STORAGE = ContextCompat
				.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			hasREAD_EXTERNAL_STORAGE = ContextCompat
					.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		hasREAD_PHONE_STATE = ContextCompat
				.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
	}

    private void sendHttpRequest(String id, String password) {
    	try{
			if(Util.isOnline(getApplicationContext())){
				if(isButtonClick)
				{
					StaticValues.progressDialog = new ProgressDialog(SplashscreenActivity.this);
					StaticValues.progressDialog.setMessage("loading");
					StaticValues.progressDialog.show();
					isButtonClick = false;
				}

				Log.d(TAG, "--- Inside sendHTTPrequest : "+id);

				// Verify is a shared instance, so each call overwrites the id, device id and
				// username set by the previous one. The password field's text is passed to
				// setUsername.
				Verify verify = Verify.getInstance();
				verify.setId(id);
				verify.setDeviceId(Util.getDeviceInfo(SplashscreenActivity.this, "deviceid"));
				verify.setUsername(password);

				String participant = Util.retrieveFromSharedPrefrence(getApplicationContext(),"PARTICIPANT");

				// With a saved PARTICIPANT, navigation to TabActivity is scheduled, but the
				// verification request below is still sent.
				if(participant!=null && !participant.trim().equals("")){
					goToMainActivity();
				}

				HttpAsynctask httpAsynctask = new HttpAsynctask(Converter.convertVerifyToJson(verify), SplashscreenActivity.this, "https://app-server.example:8080/LiteServer/Service/Receiver", StaticValues.VERREQ, getBaseContext());
				httpAsynctask.execute();
			}
			else{
				// Offline: a saved PARTICIPANT lets the user continue to TabActivity with a toast;
				// without one, the login form and an offline message are shown.
				StaticValues.firstStart = false;
				String participant = Util.retrieveFromSharedPrefrence(getApplicationContext(),"PARTICIPANT");
				if(participant!=null && !participant.trim().equals("")){
					setVisiblity(false);
					Toast.makeText(getApplicationContext(),"Device is Offline", Toast.LENGTH_LONG).show();
					goToMainActivity();
				}else {
					setVisiblity(true);
					Util.messageShow(SplashscreenActivity.this, "Device is Offline. Please check your internet connection and try again!");
				}
			}
    	}catch(Exception e){
			// On any exception the shared progress dialog, if one exists, is dismissed and the
			// login form is shown again.
			if (StaticValues.progressDialog != null) {
				StaticValues.progressDialog.dismiss();
			}
			setVisiblity(true);
			Util.messageShow(SplashscreenActivity.this, "We are facing a problem connecting server!!! Sorry for the inconvenience");
		}
	}

	/**
	 * loggedIn is set at once, while the move to TabActivity happens only after DELAY_MILLIS.
	 */
	private void goToMainActivity(){
		loggedIn = true;
		new Handler().postDelayed(new Runnable(){public void run(){
			Util.goToIntent(activity, TabActivity.class, true);
		}}, DELAY_MILLIS);

	}

	/**
	 * ctx is cast to Activity, so passing any other kind of Context throws ClassCastException.
	 */
	public void messageShowPermission(Context ctx, String message) {

		Activity a = (Activity) ctx;
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setMessage(message);
		builder.setPositiveButton("OK",
								  new DialogInterface.OnClickListener() {
									  @Override
									  public void onClick(DialogInterface dialog, int which) {
										  dialog.dismiss();
										  if (!hasPermissions(SplashscreenActivity.this, PERMISSIONS)) {
											  ActivityCompat.requestPermissions(SplashscreenActivity.this, PERMISSIONS, PERMISSION_ALL);
										  }
									  }
								  });

		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// grantResults is not read; the permission state is read again through
		// assignPermissionVals.
		switch (requestCode) {
			case 1: {
				assignPermissionVals();
				if (hasWRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && hasREAD_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED && hasREAD_PHONE_STATE == PackageManager.PERMISSION_GRANTED) {
					createDirectory();
					// A hidden login form means stored credentials were found, so this opens
					// TabActivity and sends the verification request after the delay.
					if(loginLayout.getVisibility() == View.GONE)
					{
						new Handler().postDelayed(new Runnable(){public void run(){
							Util.goToIntent(SplashscreenActivity.this, TabActivity.class, true);
							sendHttpRequest(employeeID, pwd);
						}	}, DELAY_MILLIS);
					}
				}

			}
		}

		}

	@Override
	protected void onResume() {
		super.onResume();
		Util.changeActionBarColor(actionBar, activity);
	}

	/**
	 * true shows the action bar and login form and hides the splash image; false does the reverse.
	 */
	private void setVisiblity(boolean result){
		if(result){
			actionBar.show();
			loginLayout.setVisibility(View.VISIBLE);
			splashImageView.setVisibility(View.GONE);
		}else{
			actionBar.hide();
			loginLayout.setVisibility(View.GONE);
			splashImageView.setVisibility(View.VISIBLE);
		}
	}

	private void clearValues(){
		MsgLoader.getInstance().clearHashmap();
	}

	private void createDirectory(){

			Util.createDirIfNotExists("/Videos");
			Util.createDirIfNotExists("/Images");
			Util.createDirIfNotExists("/Documents");
			Util.createDirIfNotExists("/Database");
			Util.createDirIfNotExists("/Audio");
			// The database is created only when no file exists at this fixed absolute path.
			if(!new File("/Vani Vidyaashram//Database//vanividyaashram.db").exists()){
				new DatabaseProvider().createDatabase(getApplicationContext());
			}
		}

}
