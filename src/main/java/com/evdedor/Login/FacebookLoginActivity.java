/*
 * Runs a Facebook login as soon as the activity is created, turns it into a Firebase sign-in, and
 * reports the outcome to the caller through the activity result. onCreate calls
 * startFacebookLogin. That method sets the shared fields the callbacks rely on, starts the login
 * with the email permission, and registers the callback. The Facebook outcome comes back through
 * onActivityResult, which forwards it to the same CallbackManager. A successful Firebase sign-in
 * finishes with RESULT_OK and an Intent carrying the email and the Facebook token. The cancel and
 * failure paths finish with RESULT_CANCELED.
 */
package com.evdedor.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import app.detail.AppUtils;
import constants.AppConstants;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {
	/**
	 * Stays null until startFacebookLogin runs, and onActivityResult uses it without a check, so
	 * that method must run first, as onCreate ensures.
	 */
	private CallbackManager callbackManager = null;
	FirebaseAuth firebaseAuth;
	AppUtils dialogHelper;
	private ProgressDialog progressDialog;
	SharedPreferences preferences;



	public void startFacebookLogin()
	{
		firebaseAuth = FirebaseAuth.getInstance();

		// Mode 0 is MODE_PRIVATE; these preferences supply the dialog texts, each read with an
		// English fallback.
		preferences=getSharedPreferences("MI_Pref", 0);

		callbackManager = CallbackManager.Factory.create();

		dialogHelper=new AppUtils(this);

		// The login starts before the callback is registered, which still works because the
		// outcome arrives later through onActivityResult, after this method has returned.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			public void onSuccess(final LoginResult loginResult) {
				Log.d("Success", "Login");
				// A new dialog is made on each success; it cannot be cancelled by back press or an
				// outside touch, so only the completion listener below dismisses it.
				progressDialog = new ProgressDialog(FacebookLoginActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."));
				progressDialog.show();
				AppUtils.styleProgressDialog(FacebookLoginActivity.this, progressDialog);

				AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().
						getToken());
				// Passing the activity makes the listener activity-scoped, so Play services drops
				// it when the activity stops.
				firebaseAuth.signInWithCredential(credential)
						.addOnCompleteListener(FacebookLoginActivity.this, new OnCompleteListener<AuthResult>() {
							@Override
							public void onComplete(Task<AuthResult> task) {
								if(progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								if (!task.isSuccessful()){
									dialogHelper.showAlertDialog(FacebookLoginActivity.this, preferences.getString("AlertKey", "Alert"), "Authentication failed.", preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id){
											dialog.cancel();
											setResult(RESULT_CANCELED);
											finish();
										}
									}, null, null, false);
								} else {
                                    FirebaseUser user = firebaseAuth.getCurrentUser();
                                    // Set only on a successful Firebase sign-in, before the result
                                    // is returned.
                                    AppConstants.loginType = "3";
                                    String email = "";
                                    // Each provider entry overwrites email, so the value kept is
                                    // the last entry's, which may be null even when an earlier
                                    // entry had one.
                                    for (UserInfo profile : user.getProviderData()) {
                                        email = profile.getEmail();
                                    }
                                    Intent i = new Intent();
                                    i.putExtra("email", email);
                                    i.putExtra("token", loginResult.getAccessToken().getToken());
                                    setResult(RESULT_OK, i);
                                    finish();
								}
							}
						});
			}

			@Override
			public void onCancel()
			{
				Toast.makeText(FacebookLoginActivity.this, "Login Cancel", Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onError(FacebookException error)
			{
				AppUtils.handleException(error, FacebookLoginActivity.this);
				// Only errors whose message contains this text get a dialog and a finish; for any
				// other error only handleException runs, and the activity stays open with no
				// result set.
				if (error.getMessage().contains("CONNECTION_FAILURE"))
				{
						dialogHelper.showAlertDialog(FacebookLoginActivity.this, preferences.getString("AlertKey", "Alert"), preferences.getString("FacebookSessionExpireKey", "Your session has been timed out. Kindly re-login into Facebook app."), preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id){
								dialog.cancel();
								setResult(RESULT_CANCELED);
								finish();
							}
						}, null, null, false);
				} 
			}
		});
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("done", "done");
		// Hands the login result to the Facebook SDK, which then calls onSuccess, onCancel or
		// onError above.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		// No result was set on this path, so the caller receives the default RESULT_CANCELED.
		super.onBackPressed();
		Log.e("Facebook Login ", "onBack");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The theme is reapplied only when the night-mode state differs from the stored flag,
		// which is updated first so repeated changes to the same mode do nothing.
		boolean nightModeFlags = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		if (nightModeFlags!=AppConstants.isSystemDarkMode){
			AppConstants.isSystemDarkMode=nightModeFlags;
			AppUtils.applyTheme(this);
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startFacebookLogin();
	}
}
