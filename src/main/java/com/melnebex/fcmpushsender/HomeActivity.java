/*
 * Lets the user compose a push notification and send it to the FCM HTTP endpoint. The notification
 * has a title, body, topic, server key and optional key-value rows. onCreate wires up the views,
 * restores the saved key and topic list, and attaches listeners. The send menu item runs sendPush,
 * which validates the fields, builds the JSON payload and starts SendPushTask. That task posts the
 * payload off the main thread, then on the main thread resets the form if the reply carries a
 * message_id and shows an error snackbar otherwise.
 */
package com.melnebex.fcmpushsender;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melnebex.fcmpushsender.utils.DeviceUtils;
import com.melnebex.fcmpushsender.utils.UserPreference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Holds one reference to llCustomParam per added row, so only its size carries meaning: it
     * equals the number of rows, and getCustomKeys and sendPush depend on that count.
     */
    private ArrayList<LinearLayout> customRows;
    private LinearLayout llCustomParam;
    private TextView txtAddParam;
    private EditText edtPushTitle, edtPushBody, edtServerKey;
    private AutoCompleteTextView edtPushTopic;
    private AppCompatCheckBox cbSaveKey;
    private ScrollView svRoot;
    private UserPreference userPreference;
    /**
     * Topic suggestions for the autocomplete field; resetField appends unseen topics and writes
     * the list back to UserPreference joined by commas.
     */
    private ArrayList<String> topics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setting toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.a(false);
        }
        // initUI must run before setupDefaults and setListener, because both use the views and the
        // preference object it assigns.
        initAd();
        initUI();
        setupDefaults();
        setListener();
    }

    private void initAd() {
        AdView mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initUI() {
        userPreference = new UserPreference(getApplicationContext());
        svRoot = findViewById(R.id.sv_root);
        edtPushTitle = findViewById(R.id.edt_push_title);
        edtPushBody = findViewById(R.id.edt_push_body);
        edtServerKey = findViewById(R.id.edt_server_key);
        edtPushTopic = findViewById(R.id.edt_push_topic);
        cbSaveKey = findViewById(R.id.chk_save_key);
        txtAddParam = findViewById(R.id.txt_add_custom_param);
        llCustomParam = findViewById(R.id.ll_custom_params);
        customRows = new ArrayList<>();
    }

    private void setListener() {
        cbSaveKey.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d("PushSender", "IsChecked : " + isChecked);
                // Only checking the box stores the key; unchecking leaves the saved key as it is,
                // and resetField then clears the field after a successful send.
                if (isChecked) {
                    userPreference.setServerKey(edtServerKey.getText().toString().trim());
                }
            }
        });
        txtAddParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCustomParamView();
                Log.d("PushSender", "Size : " + customRows.size());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ic_send: {
                // The keyboard is hidden first so the progress dialog and snackbar are not
                // covered.
                DeviceUtils.hideSoftKeyboard(this);
                try {
                    sendPush();
                } catch (JSONException e) {
                    // A JSON error while building the payload is only printed; the user sees no
                    // message.
                    e.printStackTrace();
                }
                break;
            }
        }
        // The send case breaks out of the switch, so every selection still reaches the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    private void sendPush() throws JSONException {
        String title = edtPushTitle.getText().toString().trim();
        String body = edtPushBody.getText().toString().trim();
        String topic = edtPushTopic.getText().toString().trim();
        String serverKey = edtServerKey.getText().toString().trim();

        // Checks run in the order title, body, server key, topic; only the first empty field gets
        // an error, and nothing is sent.
        if (TextUtils.isEmpty(title)) {
            edtPushTitle.setError("Field is empty");
        } else if (TextUtils.isEmpty(body)) {
            edtPushBody.setError("Field is empty");
        } else if (TextUtils.isEmpty(serverKey)) {
            edtServerKey.setError("Field is empty");
        } else if (TextUtils.isEmpty(topic)) {
            edtPushTopic.setError("Field is empty");
        } else {
            // For title Hi, body Yo and topic news this yields
            // {"notification":{"title":"Hi","text":"Yo"},"to":"/topics/news"}, plus a data object
            // whenever at least one custom row exists.
            JSONObject jData = new JSONObject();
            JSONObject jNotification = new JSONObject();
            jNotification.put("title", title);
            jNotification.put("text", body);
            jData.put("notification", jNotification);
            if (customRows.size() > 0) {
                // Added whenever rows exist, even if every key is blank, in which case data is an
                // empty object.
                jData.put("data", getCustomKeys());
            }
            jData.put("to", "/topics/" + topic);
            Log.d("PushSender", "JSON : " + jData);
            new SendPushTask(jData, serverKey).execute();
        }
    }

    public void setTopicAdatper(ArrayList<String> topicNames) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_dropdown_item_1line, topicNames);

        // A threshold of 1 shows suggestions as soon as one character is typed.
        edtPushTopic.setThreshold(1);
        edtPushTopic.setAdapter(adapter);
    }

    /**
     * Sends one payload with one server key. onPreExecute shows a non-cancelable progress dialog,
     * doInBackground does the network I/O, and onPostExecute dismisses the dialog and reports the
     * outcome on the UI thread.
     */
    private class SendPushTask extends AsyncTask<Void, Void, String> {
        private JSONObject pushObject;
        private String serverKey;
        private ProgressDialog progressDialog;

        SendPushTask(JSONObject jsonObject, String serverKey) {
            this.pushObject = jsonObject;
            this.serverKey = serverKey;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String pushResult = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL("https://fcm.googleapis.com/fcm/send");
                conn = (HttpURLConnection) url.openConnection();
                // Normalises the header so the prefix appears once: "key=ABC" becomes "ABC" and
                // then "key=ABC", while "ABC" becomes "key=ABC".
                String key = "key=" + (this.serverKey.contains("key=") ? this.serverKey.replace("key=", "") : this.serverKey);
                conn.setRequestProperty("Authorization", key);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");

                conn.setUseCaches(false);
                conn.setDoInput(true);
                // Output must be enabled before getOutputStream can be used to write the JSON
                // body.
                conn.setDoOutput(true);

                // Create the connection
                conn.connect();

                // Create I/O streams
                // Get the POST request body to write output to
                OutputStreamWriter request = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                request.write(this.pushObject.toString());
                request.close();

                // Now read the response include input stream
                pushResult = readIt(conn.getInputStream());

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return pushResult;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Log.d("PushSender", "JSON : " + response);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (response != null) {
                try {
                    JSONObject res = new JSONObject(response);
                    // A send counts as successful only when the reply contains a message_id field.
                    if (res.has("message_id")) {
                        resetField();
                    } else {
                        showAlert();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed: the form is neither reset
                    // nor is an alert shown.
                    e.printStackTrace();
                }
            } else {
                showAlert();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage(getString(R.string.sening));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Builds the data object from the rows. Every customRows entry is the container itself, so
     * iteration i reads the container's i-th child row. Keys and values are trimmed, rows with an
     * empty key are skipped, and a repeated key keeps the later row's value.
     */
    public JSONObject getCustomKeys() throws JSONException {
        JSONObject jObject = new JSONObject();
        for (int i = 0; i < customRows.size(); i++) {
            LinearLayout layout = customRows.get(i);
            LinearLayout llRow = (LinearLayout) layout.getChildAt(i);
            EditText edtKey = llRow.findViewById(R.id.edt_custom_key);
            EditText edtValue = llRow.findViewById(R.id.edt_key_value);

            Log.d("PushSender", "view Tag : " + llRow.getTag());
            String key = edtKey.getText().toString().trim();
            String keyValue = edtValue.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                jObject.put(key, keyValue);
            }
        }
        return jObject;
    }


    /**
     * Collects the whole stream line by line and appends a newline after each line, so lines "a"
     * and "b" come back as "a\nb\n".
     */
    private String readIt(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String inputLine;
        StringBuilder response = new StringBuilder();
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine).append('\n');
        }
        in.close();
        return response.toString();
    }

    /**
     * Inflates one key-value row without a parent, gives it a remove handler and appends it to
     * llCustomParam. A matching container reference is added so the row count stays in step.
     */
    private void addCustomParamView() {
        View rowView = getLayoutInflater().inflate(R.layout.view_custom_param, null);
        LinearLayout llRoot = rowView.findViewById(R.id.ll_root);
        ImageView icCustomParam = rowView.findViewById(R.id.ic_remove_param);
        EditText edtCustomKey = rowView.findViewById(R.id.edt_custom_key);
        EditText edtKeyValue = rowView.findViewById(R.id.edt_key_value);

        // Each row's views share a tag equal to the row count at creation time; it is only logged,
        // as it repeats after a removal. The remove icon removes its own row.
        icCustomParam.setTag(customRows.size());
        edtCustomKey.setTag(customRows.size());
        edtKeyValue.setTag(customRows.size());
        llRoot.setTag(customRows.size());

        edtCustomKey.requestFocus();
        icCustomParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes this row's view and one container reference, keeping the size of
                // customRows equal to the number of child rows.
                llCustomParam.removeView(rowView);
                customRows.remove(llCustomParam);
                llCustomParam.invalidate();
            }
        });
        llCustomParam.addView(rowView);
        customRows.add(llCustomParam);
    }

    /**
     * Runs before setListener, so checking the box here does not fire the save listener; the box
     * ends up checked only when a non-empty key was stored.
     */
    private void setupDefaults() {
        String serverKey = userPreference.getServerKey();
        edtServerKey.setText(serverKey);
        cbSaveKey.setChecked(!TextUtils.isEmpty(serverKey));

        String strTopics = userPreference.getTopics();
        // A stored value "news,sports" becomes the list [news, sports].
        topics = new ArrayList<String>(Arrays.asList(strTopics.split(",")));
        setTopicAdatper(topics);
    }

    /**
     * Clears the form after a confirmed send and remembers a new topic. The server key is kept
     * only if the save box is checked.
     */
    private void resetField() {
        edtPushBody.setText("");
        edtPushTitle.setText("");
        String currentTopic = edtPushTopic.getText().toString();
        if (!topics.contains(currentTopic)) {
            topics.add(currentTopic);
            setTopicAdatper(topics);
            userPreference.setTopics(TextUtils.join(",", topics));
        }
        edtPushTopic.setText("");

        if (!cbSaveKey.isChecked()) {
            edtServerKey.setText("");
        }
        // Drops every row view and starts a fresh list, so the row count returns to zero.
        llCustomParam.removeAllViews();
        customRows = new ArrayList<>();
        Snackbar.make(svRoot, "Push sent successfully", Snackbar.LENGTH_LONG).show();
    }

    private void showAlert() {
        Snackbar.make(svRoot, "Something went wrong...", Snackbar.LENGTH_LONG).show();
    }
}
