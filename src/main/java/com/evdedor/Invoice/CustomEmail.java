/*
 * Builds its form in code. Each field is prefilled from an intent extra and labelled from a
 * preference string with a default. Attachment paths from the intent become File objects listed by
 * name under the fields. Sending requires a To address, picks a sender address, and uploads the
 * fields and files through ApiRequester to the send-email path. The reply's JSON status decides
 * whether the screen closes with RESULT_OK or stays open for another try.
 */
package com.evdedor.Invoice;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import app.config.ApiConstants;
import app.config.ApiRequester;

/**
 * In-app mail screen for the "Moon Mail Server" setting: the prepared To/CC/BCC/Subject/Body can
 * be edited, then the mail and its attachments ("filesURI", else "path") go to the mail server.
 * A sent mail finishes with RESULT_OK.
 */
public class CustomEmail extends AppCompatActivity {
    private EditText to, cc, bcc, subject, body;
    private final ArrayList<File> files = new ArrayList<>();
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(24, 24, 24, 24);
        // The last argument names the extra that prefills the field: "To", "emailcc", "emailbcc",
        // "Subject" and "Body".
        to = field(form, "ToKey", "To", "To");
        cc = field(form, "CcKey", "Cc", "emailcc");
        bcc = field(form, "BccKey", "Bcc", "emailbcc");
        subject = field(form, "SubjectKey", "Subject", "Subject");
        body = field(form, "BodyKey", "Message", "Body");
        // The body is made multi-line, while the other fields keep the EditText default.
        body.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        body.setMinLines(5);
        // A collection of paths wins over a single "path" extra. With neither, nothing is
        // attached.
        Serializable attachments = getIntent().getSerializableExtra("filesURI");
        if (attachments instanceof Collection) {
            // Each element becomes a path via String.valueOf, so the entries need not be strings.
            for (Object path : (Collection<?>) attachments) files.add(new File(String.valueOf(path)));
        } else if (getIntent().getStringExtra("path") != null) {
            files.add(new File(getIntent().getStringExtra("path")));
        }
        TextView attached = new TextView(this);
        for (File file : files) attached.append(file.getName() + "\n");
        form.addView(attached);
        Button send = new Button(this);
        send.setText(preferences.getString("SendKey", "Send"));
        send.setOnClickListener(v -> send());
        form.addView(send);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        setContentView(scrollView);
        // The "text" extra titles the screen. Without it, the title is set to null.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
    }

    private EditText field(LinearLayout form, String key, String hint, String extra) {
        EditText editText = new EditText(this);
        editText.setHint(preferences.getString(key, hint));
        // Extras are read as plain objects, so a field accepts a string, a list or any other
        // value.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(extra);
        // A collection is joined with commas, so a list of two addresses shows as "a@x,b@y". A
        // missing extra leaves the field empty.
        editText.setText(value == null ? "" : value instanceof Collection ? android.text.TextUtils.join(",", (Collection<?>) value) : String.valueOf(value));
        form.addView(editText);
        return editText;
    }

    private void send() {
        // Only To is checked, and sending stops with an error on the field. CC, BCC, subject and
        // body may be empty.
        if (to.getText().toString().trim().isEmpty()) {
            to.setError(preferences.getString("EnterEmailKey", "Enter email"));
            return;
        }
        // The sender is "getFromEmail" when it is set, else the signed-in user's email.
        String from = preferences.getString("getFromEmail", "");
        if (from.isEmpty()) from = preferences.getString("current_user_email", "");
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("from", from);
        params.put("to", to.getText().toString().trim());
        params.put("cc", cc.getText().toString().trim());
        params.put("bcc", bcc.getText().toString().trim());
        params.put("subject", subject.getText().toString());
        params.put("body", body.getText().toString());
        params.put("app_signature", "1");
        params.put("type", "1");
        // The callback reads the reply as JSON and always shows its "msg". Only status 200 closes
        // the screen, so any other status keeps the form for another try.
        new ApiRequester(this, (json, reqCode) -> {
            try {
                JSONObject result = new JSONObject(json);
                Toast.makeText(this, result.optString("msg"), Toast.LENGTH_LONG).show();
                if (result.optInt("status") == 200) {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                // A reply that is not valid JSON shows a generic error, and the screen stays open.
                Toast.makeText(this, preferences.getString("SomethingWrongKey", "Something went wrong"), Toast.LENGTH_LONG).show();
            }
        }).uploadFiles(params, files, 1, ApiConstants.SEND_EMAIL_PATH, true);
    }
}
