/*
 * Lets the user view, add, verify, delete and pick email addresses, and returns the chosen address
 * or addresses to the calling activity in the "Emails" result extra. On create it reads the shared
 * preferences, builds the list adapter and requests the stored addresses. Every server reply comes
 * back through onResponse, which branches on the request id: 1001 add, 1002 list, 1003 code check,
 * 1004 delete. Adding runs in a fixed order: the email dialog validates the input, the add request
 * is sent, a 200 reply opens the code dialog, and a successful code check reloads the list.
 * Tapping an entry, confirming a delete or using the done action sets the result and ends the
 * activity.
 */
package com.evdedor.Invoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.StatusBarActivity;
import com.evdedor.timetracker.R;

import app.adapter.VerificationListAdapter;

import app.config.ApiRequester;
import constants.AppConstants;
import app.config.ResponseListener;

import app.detail.AppUtils;
import app.detail.UserEmailInfo;


import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VarificationEmail extends StatusBarActivity implements ResponseListener {

    Context context;
    ActionBar actionBar;
    SharedPreferences prefs;
    /**
     * Address whose add request is in flight. A 200 reply to request 1001 hands it to the code
     * dialog. It is reset to "" when that dialog is cancelled or a code is submitted.
     */
    String pendingEmail;
    Intent intent;
    /**
     * Each add or code dialog opened replaces these references, so they always point at the most
     * recently built dialog.
     */
    Dialog emailDialog, otpDialog;
    RecyclerView emailRecyclerView;
    InputMethodManager inputMethodManager;
    FloatingActionButton addEmailButton;
    LinearLayout noRecordLayout;
    /**
     * The same list instance is given to the adapter in init, so onResponse edits it in place and
     * then calls notifyDataSetChanged to refresh the view.
     */
    ArrayList<UserEmailInfo> emailList;
    ApiRequester requestTask;
    AppUtils alertHelper;
    View rootView;
    /**
     * Address last sent for deletion. The 1004 handler compares it with the stored last-added
     * address to choose which address to return.
     */
    String previousEmail;
    String currentUserId;
    String currentUserEmail;
    VerificationListAdapter emailAdapter;
    /**
     * Taken from the "default" intent extra and passed only to the adapter.
     */
    String defaultEmail;

    // Selection listener
    VerificationListAdapter.OnEmailActionListener selectionListener = new VerificationListAdapter.OnEmailActionListener() {
        @Override
        public void onEmailAction(UserEmailInfo email, boolean isShortAction) {
            // A short action asks to delete the row. Any other action returns that row's address
            // as the result and closes the screen.
            if (isShortAction) {
                //calling api request for delete email
                String deleteAlertMsg = prefs.getString("DeleteAlertMsg", "Are you sure you want to delete");
                // The stored message may contain "%ld" or "%@" placeholders. They are stripped
                // rather than filled, so the address is not inserted into the text.
                deleteAlertMsg = deleteAlertMsg.replace("%ld","");
                deleteAlertMsg = deleteAlertMsg.replace("%@", "");
                // The user id sent with a delete is always the signed-in user's, not the row's own
                // user id.
                showDeleteConfirmation(context,deleteAlertMsg + " ", email.defaultEmail, currentUserId);

            } else {
                //sending as result of default email to be selected
                Intent resultintent = new Intent();
                // Returns exactly one address, unlike the done action, which joins several.
                resultintent.putExtra("Emails", email.defaultEmail.toString());
                setResult(Activity.RESULT_OK, resultintent);
                finish();
            }
        }
    };

    /**
     * Sends the add request only when the network is up; otherwise it shows an alert and leaves
     * the add dialog open.
     */
    private void requestEmailVerification(String email, String user_id) {
        if (AppUtils.isNetworkAvailable(context)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("email", email);
            // Recorded before the request goes out, because the 1001 reply carries no address and
            // the code dialog needs one.
            pendingEmail = email;

            //storing userEmail
            SharedPreferences.Editor sp = prefs.edit();
            // commit writes synchronously, so the value is already stored when the 1004 handler
            // later reads it to choose the returned address.
            sp.putString(AppConstants.LAST_ADDED_EMAIL, email);
            sp.commit();

            // The add dialog closes before the reply arrives. A 200 reply opens a separate code
            // dialog.
            emailDialog.dismiss();
            requestTask.request(params, 1001, AppConstants.ADD_EMAIL_URL, true, "POST");
        } else {
            alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                    prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"),
                    "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, null, null, false);
        }
    }

    /**
     * Static entry point used by the resend icon to reopen the add dialog on a given instance.
     */
    static void openEmailDialog(VarificationEmail context, boolean isShow, String user_id) {
        context.showAddEmailDialog(isShow, user_id);
    }


    /**
     * Does nothing when isShow is false. Otherwise it builds a new full-screen, untitled,
     * transparent dialog from login_dialog and stores it in emailDialog.
     */
    private void showAddEmailDialog(boolean isShow, String user_id) {
        if (isShow) {

            emailDialog = new Dialog(context);
            emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            emailDialog.setContentView(R.layout.login_dialog);
            emailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            emailDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            emailDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            final EditText et_email = emailDialog.findViewById(R.id.et_email);
            et_email.setHint(prefs.getString("EnterEmailKey", "Email Address"));
            TextView tv_cancel = emailDialog.findViewById(R.id.tv_cancel);
            TextView tv_submit = emailDialog.findViewById(R.id.tv_next);
            TextView tv_signup = emailDialog.findViewById(R.id.tv_signup);
            tv_cancel.setText(prefs.getString("CancelKey", "Cancel"));
            tv_submit.setText(prefs.getString("NextKey", "Next"));
            tv_signup.setText(prefs.getString("AddEmailAddressKey", "Add Email Address"));

            // 254 characters caps the field at the usual maximum length of an email address.
            et_email.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(254)
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    emailDialog.dismiss();
                }
            });

            // The keyboard Done key and the Next button both go through validateAndSubmitEmail, so
            // both paths share the same checks.
            et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        validateAndSubmitEmail(et_email);

                        return true;
                    }
                    return false;
                }
            });

            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndSubmitEmail(et_email);
                }
            });

            // In the light theme, the buttons' text is switched to black so it stays readable.
            if ((prefs.getString("themeSelectedColor", "")).equals(AppUtils.LIGHT_THEME_COLOR)) {
                tv_cancel.setTextColor(getResources().getColor(R.color.black));
                tv_submit.setTextColor(getResources().getColor(R.color.black));
            }
            emailDialog.show();
            // Focus is placed on the field after show() so the user can type at once.
            et_email.requestFocus();
        }
    }

    /**
     * Reuses the login_dialog layout as a code entry form. The text field becomes a numeric field
     * capped at 4 digits, and the resend icon is shown.
     */
    private void showVerificationDialog(boolean isShow, String msg, String email) {
        if (isShow) {
            otpDialog = new Dialog(context);
            otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            otpDialog.setContentView(R.layout.login_dialog);
            otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            otpDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            otpDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            final EditText et_email = otpDialog.findViewById(R.id.et_email);
            TextView tv_cancel = otpDialog.findViewById(R.id.tv_cancel);
            TextView tv_submit = otpDialog.findViewById(R.id.tv_next);
            TextView tv_signup = otpDialog.findViewById(R.id.tv_signup);
            ImageView imgv_resent_otp = otpDialog.findViewById(R.id.imgv_resent_otp);
            tv_cancel.setText(prefs.getString("CancelKey", "Cancel"));
            tv_submit.setText(prefs.getString("NextKey", "Next"));
            // Forces the soft keyboard up for code entry. The cancel handler toggles it back down.
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

            imgv_resent_otp.setVisibility(View.VISIBLE);
            et_email.setHint(prefs.getString("VerificationCdoeKey", "Enter Code"));
            et_email.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_email.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(4)
            });

            tv_cancel.setVisibility(View.VISIBLE);
            tv_signup.setText(prefs.getString("VerificationCdoeKey", "Enter Code"));
            tv_submit.setText(prefs.getString("VerifyTitleKey", "Verify"));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling drops the in-flight address, so a later add starts fresh.
                    otpDialog.dismiss();
                    pendingEmail = "";
                    if (inputMethodManager != null) {
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            });

            et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        // Empty input shows an alert instead of sending.
                        if (!et_email.getText().toString().equals("")) {
                            // The server checks the code typed; a wrong one is answered 201 with its message.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("otp", et_email.getText().toString());
                            params.put("email", email);
                            // The code and the address from the 1001 step are posted together as
                            // request 1003. The reply is handled in onResponse.
                            requestTask.request(params, 1003, AppConstants.VERIFY_EMAIL_OTP_URL, true, "POST");
                            pendingEmail = "";
                        } else {
                            alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                                    prefs.getString("EmptyPasswordKey", "Please enter password."), prefs.getString("OkeyKey", "OK"),
                                    "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        }
                        return true;
                    }
                    return false;
                }
            });

            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!et_email.getText().toString().equals("")) {
                        // emailDialog is set by this point, because this dialog opens only after
                        // an add request started from that dialog.
                        emailDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // The server checks the code typed; a wrong one is answered 201 with its message.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("otp", et_email.getText().toString());
                        params.put("email", email);
                        requestTask.request(params, 1003, AppConstants.VERIFY_EMAIL_OTP_URL, true, "POST");
                        pendingEmail = "";
                    } else {
                        alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                                prefs.getString("BlankVerificationMsg", "Verification code can't be blank."), prefs.getString("OkeyKey", "OK"),
                                "no", false, false, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }
                }
            });

            //resent otp
            imgv_resent_otp.setOnClickListener(new View.OnClickListener() {
                // Resending closes the code dialog and reopens the add dialog. The user enters the
                // address again, which starts a new 1001 request and, on success, a new code
                // dialog.
                @Override
                public void onClick(View v) {
                    otpDialog.dismiss();
                    openEmailDialog(VarificationEmail.this, true, currentUserId);
                }
            });

            if ((prefs.getString("themeSelectedColor", "")).equals(AppUtils.LIGHT_THEME_COLOR)) {
                tv_cancel.setTextColor(getResources().getColor(R.color.black));
                tv_submit.setTextColor(getResources().getColor(R.color.black));
            }

            otpDialog.show();

        }
    }

    /**
     * Called by ApiRequester with the reply body and the id given to request(). For ids 1001, 1002
     * and 1003, an empty body is ignored. Parse failures are logged and the screen is left as it
     * is.
     */
    @Override
    public void onResponse(String response, int requestId) {


        if (requestId == 1001) {
            if (response.length() > 0) {

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        int status = json.getInt("status");

                        // Status 200 means the server sent a code. Status 201 shows the server's
                        // message.
                        if (status == 200) {
                            // The code itself is not needed here: the server checks the one typed.
                            showVerificationDialog(true, json.getString("msg"), pendingEmail);
                        } else if (status == 201) {
                            alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                                    json.getString("msg"), prefs.getString("OkeyKey", "OK"),
                                    "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        }
                    }
                } catch (Exception e) {
                    Log.i("MI", "Add email response parse failed", e);
                }
            }
        } else if (requestId == 1003) {
            if (response.length() > 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        int status = json.getInt("status");

                        // On success the code dialog closes. Only after the user acknowledges the
                        // alert is the list reloaded with request 1002, so the newly verified
                        // address then appears.
                        if (status == 200) {
                            otpDialog.dismiss();
                            alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                                    json.getString("msg"), prefs.getString("OkeyKey", "OK"),
                                    "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();

                                            requestTask.request(new HashMap<String, String>(), 1002, AppConstants.GET_EMAILS_URL, true, "POST");

                                        }
                                    }, null, null, false);

                        } else if (status == 201) {
                            alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                                    json.getString("msg"), prefs.getString("OkeyKey", "OK"),
                                    "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        }
                    }
                } catch (Exception e) {
                    Log.i("MI", "Verify email response parse failed", e);
                }
            }
        } else if (requestId == 1002) {
            if (response.length() > 0) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        int status = json.getInt("status");

                        // Rebuilds the list from scratch. The signed-in user's own address always
                        // comes first. Then each entry with a non-zero is_verified is added,
                        // unless the same string is already in the list. Example: own address
                        // me@x, data [a@x verified, b@x unverified, a@x verified] gives [me@x,
                        // a@x].
                        if (status == 200) {
                            JSONArray dataArray = json.getJSONArray("data");

                            emailList.clear();
                            //adding default email
                            UserEmailInfo defaultEmail = new UserEmailInfo(currentUserId, currentUserEmail);
                            emailList.add(defaultEmail);

                            if (dataArray.length() != 0) {
                                for (int k = 0; k < dataArray.length(); k++) {
                                    JSONObject singleUserEmail = dataArray.getJSONObject(k);
                                    String email = singleUserEmail.getString("email");
                                    String userId = singleUserEmail.getString("user_id");
                                    int isVerified = singleUserEmail.getInt("is_verified");

                                    Log.i("MI-01", "Email:" + email + " user_id:" + userId);

                                    if (isVerified != 0) {
                                        boolean isEmailAdded = false;
                                        for (int i = 0; i < emailList.size(); i++) {
                                            if (emailList.get(i).defaultEmail.equals(email))
                                                isEmailAdded = true;
                                        }
                                        if (!isEmailAdded) {

                                            UserEmailInfo item = new UserEmailInfo(userId, email);
                                            emailList.add(item);
                                        }
                                    }
                                }
                            }

                            emailAdapter.notifyDataSetChanged();

                        } else if (status == 201) {
                            emailList.clear();
                            //adding default email
                            UserEmailInfo defaultEmail = new UserEmailInfo(currentUserId, currentUserEmail);
                            emailList.add(defaultEmail);
                            emailAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    Log.i("MI", "Email list response parse failed", e);
                    // The adapter is refreshed even on a parse error. The list may then be partly
                    // rebuilt.
                    emailAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestId == 1004) {

            // Unlike the other branches, there is no length check here. An empty body makes the
            // JSONObject constructor throw a JSONException, which the catch below handles.
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("status")) {
                    int status = json.getInt("status");
                    if (status == 200) {
                        emailAdapter.notifyDataSetChanged();

                        //sending result email and finishing activity
                        Intent resultIntent = new Intent();
                        // If the deleted address differs from the last added one, the last added
                        // one is returned; otherwise the user's own address is returned. Example:
                        // last added a@x, deleted b@x gives a@x; deleted a@x gives the user's own
                        // address.
                        resultIntent.putExtra("Emails", ((!previousEmail.equals(prefs.getString(AppConstants.LAST_ADDED_EMAIL, ""))) ? prefs.getString(AppConstants.LAST_ADDED_EMAIL, "") : prefs.getString("current_user_email", "")));
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();


                    } else if (status == 201) {
                        alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                                json.getString("msg"), prefs.getString("OkeyKey", "OK"),
                                "no", false, false, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Yes sends delete request 1004 and remembers the address in previousEmail for the reply
     * handler. No only closes the alert.
     */
    public void showDeleteConfirmation(Context context, String deleteMessage, String email, String user_id) {

        alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                deleteMessage, prefs.getString("YesKey", "Yes"), prefs.getString("NoKey", "No"),
                false, true, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        //callin api for delete mail
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", user_id);
                        params.put("email", email);
                        previousEmail = email;
                        requestTask.request(params, 1004, AppConstants.DELETE_EMAIL_URL, true, "POST");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                }, null, false);


    }

    /**
     * Called from the root view's focus listener to drop the keyboard when focus moves to the root
     * view.
     */
    void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Empty text gives an "enter email" alert. A trimmed address that AppUtils rejects gives an
     * invalid-format alert. A valid address is sent for adding, unless it is already listed.
     */
    void validateAndSubmitEmail(EditText editText) {
        if (editText.getText().toString().isEmpty()) {

            alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                    prefs.getString("EnterEmailPlaceholder", "Enter Email"), prefs.getString("OkeyKey", "OK"),
                    "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, null, null, false);

        } else if (AppUtils.isValidEmail(editText.getText().toString().trim())) {

            // When currentUserId is null, nothing is sent, but the keyboard is still hidden below.
            if (currentUserId != null) {

                boolean isEmailAvailable = false;
                for (int i = 0; i < emailList.size(); i++) {
                    // The duplicate check is an exact string match on the trimmed input, so
                    // addresses that differ only in letter case count as different.
                    if (emailList.get(i).defaultEmail.toString().equals(editText.getText().toString().trim())) {
                        isEmailAvailable = true;
                    }
                }
                if (!isEmailAvailable)
                    requestEmailVerification(editText.getText().toString().trim(), currentUserId);
                else
                    alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                            "Email already available!", prefs.getString("OkeyKey", "OK"),
                            "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }, null, null, false);
            }
            // Runs for every valid address, whether it was sent or rejected as a duplicate.
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {

            alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                    prefs.getString("InvalidEmailKey", "Email is in invalid format"), prefs.getString("OkeyKey", "OK"),
                    "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, null, null, false);
        }
    }

    /**
     * Must run after setContentView, because it looks up views. Preferences are loaded first
     * because most of the following steps read from them.
     */
    void init() {
        intent = getIntent();
        context = VarificationEmail.this;
        prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(prefs.getString("EmailAddressesKey", "Email Addresses"));
        addEmailButton = findViewById(R.id.action_new_email_add);
        // Created before the adapter so both share one list instance.
        emailList = new ArrayList<>();
        alertHelper = new AppUtils(this);
        rootView = findViewById(R.id.rl_varification_mail);
        defaultEmail = intent.getStringExtra("default");
        // These fall back to "" when not stored. They are used as the first list entry and as the
        // user id in add and delete requests.
        currentUserId = prefs.getString("current_user_id", "");
        currentUserEmail = prefs.getString("current_user_email", "");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        emailRecyclerView = findViewById(R.id.rv_email);
        emailRecyclerView.setHasFixedSize(true);
        emailRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        emailAdapter = new VerificationListAdapter(this, emailList, currentUserId, selectionListener, defaultEmail, currentUserEmail);
        noRecordLayout = findViewById(R.id.linear_norecord_tasks);
        emailRecyclerView.setAdapter(emailAdapter);

        //calling api for check available mails
        requestTask = new ApiRequester(this);
        requestTask.request(new HashMap<String, String>(), 1002, AppConstants.GET_EMAILS_URL, true, "POST");

        //hiding the keyboard when the root view gains focus
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    hideKeyboard(view);
            }
        });
    }

    /**
     * Calls finish() again after the default back handling, which already finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Layout is set before init so that its findViewById calls succeed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_varification_email);
        init();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The add item is made visible on this screen. The menu resource is shared, as the inflate
        // call shows.
        menu.findItem(R.id.action_add).setVisible(true);

        // In the light theme, the add and done icons are tinted black and a dedicated back arrow
        // is used.
        if ((prefs.getString("themeSelectedColor", "")).equals(AppUtils.LIGHT_THEME_COLOR)) {

            ColorStateList colorStateList = AppCompatResources.getColorStateList(VarificationEmail.this, R.color.black);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_add), colorStateList);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // Uses the same dialog as the resend icon.
            case R.id.action_add:
                showAddEmailDialog(true, currentUserId);
                break;
            // Joins each selected address followed by "; ". Example: a@x and b@x selected gives
            // "a@x; b@x; ". With none selected, the result is an empty string.
            case R.id.action_done:

                List<UserEmailInfo> allEmails = emailAdapter.getItems();

                List<UserEmailInfo> selectedEmailList = new ArrayList<>();
                StringBuilder emailBuilder = new StringBuilder();
                for (int i = 0; i < allEmails.size(); i++) {

                    if (allEmails.get(i).selected) {
                        emailBuilder.append(allEmails.get(i).defaultEmail + "; ");
                    }
                }
                Intent resultIntent = new Intent();

                resultIntent.putExtra("Emails", emailBuilder.toString());
                // The result is set before the alert, so it is already in place when the alert's
                // OK button calls finish().
                setResult(Activity.RESULT_OK, resultIntent);

                alertHelper.showAlertDialog(context, prefs.getString("AlertKey", "Alert"),
                        null, prefs.getString("OkeyKey", "OK"),
                        "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        }, null, null, false);
                break;

        }
        // Every case falls through to the default handling once its own work is done.
        return super.onOptionsItemSelected(item);
    }

}
