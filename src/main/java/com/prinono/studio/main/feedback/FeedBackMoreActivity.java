/*
 * Feedback screen. The user types a message, may attach a picked image, and submits. The
 * submission is turned into JSON and POSTed on a background thread, and the result returns to the
 * UI thread through the Handler as code 100 (success) or 200 (failure). Chat history is read from
 * CHATDATA.txt on a worker thread at start and delivered as code 300; it is written back in
 * onStop. Replies arrive as broadcasts from GetFeedBackService, which is bound and whose receiver
 * is registered in onStart and released in onStop. Text that could not be sent is kept in
 * SharedPreferences under "content_cache" and restored on the next open.
 */
package com.prinono.studio.main.feedback;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.camera.s9.camera.R;
import com.prinono.studio.main.util.ToastCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackMoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so a product name set by one launch carries over to later instances in the same
     * process and also decides the history file path.
     */
    public static String productName = "video editor";
    public String productVersion;
    public String productVersionCode;
    public int statusBarColor;

    /**
     * Holds the UserInfo being uploaded. The upload thread reads only the first entry and clears
     * the list when it finishes, whatever the result.
     */
    private List<UserInfo> pendingUploads;
    /**
     * UserInfo fields carry other data here, as buildUploadJson shows. Nickname carries the
     * message, avatar the email, phone the device model, and email the Android release. City
     * carries the network country, province the operator, country the product name, gender the
     * version and birthday the version code. Token carries the Base64 image and signature its file
     * name.
     */
    private UserInfo userInfo;
    private EditText messageEdit, addressEdit;
    private TextView imageNameText;
    private String imageName;
    private Button submitButton;
    private RelativeLayout addImageLayout;
    private ImageView backIcon, previewImage;
    private ListView messageListView;

    private final String uploadUrl = "http://203.0.113.10:8000/web_feedback_wallpaper/feedback/insertdb_back.php";
    private String content, email;
    private ProgressDialog progressDialog;

    /**
     * Newest entries are kept at index 0: sent messages and received replies are both inserted at
     * the front.
     */
    private List<MessageInfo> messages;
    private MessageAdapter messageAdapter;

    private JSONArray chatJson;
    private String chatCache;
    public static boolean messagesRead = true;
    private TelephonyManager telephonyManager;
    private ImageButton backButton;
    private Handler handler;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private MessageInfo sentMessage;

    /**
     * Bitmap of the picked image. It is encoded at submit time, cleared after a successful send,
     * and recycled in onDestroy.
     */
    private Bitmap screenshot;

    /**
     * Both callbacks are empty. The binding only serves to create the service with
     * BIND_AUTO_CREATE and keep it alive while the activity is started.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_main);
        Intent it = getIntent();
        // Only this action carries product details. Otherwise the static name stays as it is and
        // the version fields remain null, which initViews then replaces with "1.0" and "1".
        if ("feedback.intent.openactivity".equals(it.getAction())) {
            productName = it.getStringExtra("product_name");
            productVersion = it.getStringExtra("product_version");
            productVersionCode = it.getStringExtra("product_version_code");
            statusBarColor = it.getIntExtra("status_bar_color", this.getResources().getColor(R.color.feedback_title_color));

        }
        initViews();
        getWindow().setBackgroundDrawable(null);
    }

    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        backIcon = (ImageView) findViewById(R.id.back);
        messageEdit = (EditText) findViewById(R.id.feedback_et_message);
        addressEdit = (EditText) findViewById(R.id.feedback_et_address);
        imageNameText = (TextView) findViewById(R.id.feedback_tv_image_name);
        submitButton = (Button) findViewById(R.id.feedback_btn_submit);
        addImageLayout = (RelativeLayout) findViewById(R.id.feedback_rl_addimage);
        messageListView = (ListView) findViewById(R.id.feedback_lv_message);
        previewImage = (ImageView) findViewById(R.id.image);

        backButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.feedback_sending));
        progressDialog.setCancelable(false);
        messageEdit.addTextChangedListener(textWatcher);
        addImageLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        pendingUploads = new ArrayList<UserInfo>();
        userInfo = new UserInfo();
        messages = new ArrayList<MessageInfo>();
        prefs = getSharedPreferences("cache", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Restores text saved by an earlier failed or offline attempt.
        messageEdit.setText(prefs.getString("content_cache", ""));

        FeedBackMoreActivity.messagesRead = true;

        if (chatJson == null) {
            chatJson = new JSONArray();
        }

        telephonyManager = (TelephonyManager) FeedBackMoreActivity.this
                .getSystemService(Context.TELEPHONY_SERVICE);
        userInfo.setUserId(AppUtil.getOrCreateUid());

        userInfo.setPhone(Build.MODEL);
        userInfo.setEmail(Build.VERSION.RELEASE);
        userInfo.setCity(telephonyManager.getNetworkCountryIso());
        userInfo.setProvince(telephonyManager.getNetworkOperatorName());

        userInfo.setCountry(productName);
        userInfo.setGender(productVersion);
        userInfo.setBirthday(productVersionCode);
        try {
            synchronized (FeedBackMoreActivity.class) {
                // These defaults keep null versions out of the upload JSON when the intent gave
                // none.
                if (productVersion == null) {
                    userInfo.setGender("1.0");
                }
                if (productVersionCode == null) {
                    userInfo.setBirthday(String.valueOf(1));
                }

            }

        } catch (Exception e) {
        }

        if (handler == null) {
            // The Handler is created on the UI thread in onCreate, so handleMessage runs there.
            // All view and list changes for upload results and history loading happen in this one
            // place.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // On success, the sent text is added at the front as an outgoing message
                        // (type 0, already read). The picked image and its name are cleared, and
                        // the draft cache is emptied so the text is not restored next time.
                        case 100:
                            progressDialog.cancel();
                            try {

                                ToastCompat
                                        .makeText(FeedBackMoreActivity.this,
                                                getResources().getString(
                                                        R.string.feedback_succeed),
                                                Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            SimpleDateFormat f2 = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            sentMessage = new MessageInfo();
                            sentMessage.setTime(f2.format(new Date()));
                            sentMessage.setContent(content);
                            sentMessage.setType(0);
                            sentMessage.setRead(true);
                            messages.add(0, sentMessage);
                            screenshot = null;
                            userInfo.setToken(null);
                            userInfo.setSignature(null);
                            prefsEditor.putString("content_cache", "");
                            prefsEditor.apply();
                            messageEdit.setText("");
                            imageNameText.setText("");
                            messageAdapter.notifyDataSetChanged();
                            break;
                        // On failure, the text stays in the box and is also saved as a draft for
                        // the next open.
                        case 200:
                            progressDialog.cancel();
                            try {
                                ToastCompat
                                        .makeText(FeedBackMoreActivity.this, getResources()
                                                        .getString(R.string.feedback_fail),
                                                Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            prefsEditor.putString("content_cache", content);
                            prefsEditor.apply();
                            break;
                        case 300:
                            // Loaded history is appended after whatever is already in the list, so
                            // replies the receiver has added at the front stay ahead of it.
                            if (!(chatCache == null || chatCache.equals(""))) {
                                messages.addAll(AppUtil.jsonToMessages(chatCache));
                            }
                            Log.i("FeedBackMoreActivity", "加载结束");
                            messageAdapter.notifyDataSetChanged();
                            break;

                        default:
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }

        // createFile runs before readFile so the history file exists on first run. The text read
        // is handed back through chatCache and message 300.
        new Thread() {
            public synchronized void run() {
                Log.i("FeedBackMoreActivity", "加载开始");
                FileUtil.createFile(FileUtil.getFeedBackPath(productName), "CHATDATA.txt");

                chatCache = FileUtil.readFile(FileUtil.getFeedBackPath(productName),
                        "CHATDATA.txt");
                Message msg = new Message();
                msg.what = 300;
                handler.sendMessage(msg);
            }

            ;
        }.start();

        // The adapter is set after the thread starts, but message 300 is handled on the UI thread
        // only after initViews returns, so messageAdapter is assigned by then.
        messageAdapter = new MessageAdapter(this, messages);
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list marks every message read. Returning false lets the list
                // still scroll and take clicks.
                for (int i = 0; i < messages.size(); i++) {
                    MessageInfo tmp = messages.get(i);
                    tmp.setRead(true);
                }

                messageAdapter.notifyDataSetChanged();
                FeedBackMoreActivity.messagesRead = true;
                return false;
            }
        });

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit is clickable only while the message box has text.
            if (s.length() > 0) {
                submitButton.setClickable(true);
                submitButton.setBackgroundResource(R.drawable.feedback_btn_blue_bg);
            } else {
                submitButton.setClickable(false);
                submitButton.setBackgroundResource(R.drawable.feedback_btn_gray_bg);
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, GetFeedBackService.class);
        // The bind and the receiver registration are undone in onStop, so each start/stop cycle
        // stays balanced.
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetFeedBackService.UPDATE_ACTION);
        registerReceiver(feedbackReceiver, intentFilter);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            this.finish();
            overridePendingTransition(0, R.anim.activity_out);
        } else if (v.getId() == R.id.feedback_rl_addimage) {
            pickImage(1);
        } else if (v.getId() == R.id.feedback_btn_submit) {

            try {
                progressDialog.show();
            } catch (Exception e) {
            }
            content = messageEdit.getText().toString();
            email = addressEdit.getText().toString();
            if (!(content.equals("") || content == null)) {
                userInfo.setNickname(content);

                if (!(email == null || email.equals(""))) {
                    userInfo.setAvatar(email);
                } else {
                    userInfo.setAvatar("");
                }

                // An image is attached only when a bitmap is held and has not been recycled. An
                // encoding error is logged and the feedback is sent without the image.
                if (!(screenshot == null || screenshot.isRecycled())) {
                    try {
                        userInfo.setToken(AppUtil
                                .encodeBitmapToBase64(screenshot));
                    } catch (IOException e) {
                        Log.i("FeedBackMoreActivity", "" + e);
                    }
                }

                if (AppUtil.isNetworkAvailable(this)) {
                    // The shared userInfo object itself is queued. The finally block below clears
                    // the queue after every attempt, so a retry adds it again.
                    pendingUploads.add(userInfo);
                    new Thread() {
                        public void run() {
                            Message msg = new Message();
                            try {
                                // The network call runs off the UI thread. Any exception is
                                // treated the same as a non-200 reply and reported as code 200.
                                if (postFeedback(buildUploadJson(pendingUploads))) {
                                    msg.what = 100;
                                } else {
                                    msg.what = 200;
                                }
                            } catch (Exception e) {
                                Log.i("FeedBackMoreActivity", "" + e);
                                msg.what = 200;
                            } finally {
                                pendingUploads.clear();
                            }
                            handler.sendMessage(msg);

                        }

                        ;
                    }.start();

                } else {

                    try {
                        ToastCompat
                                .makeText(FeedBackMoreActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.feedback_fail_by_without_network),
                                        Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    prefsEditor.putString("content_cache", content);
                    prefsEditor.apply();
                    progressDialog.cancel();

                }
            }

        }

    }

    /**
     * Only the first queued entry is serialized; a null or empty list gives "".
     */
    public String buildUploadJson(List<UserInfo> pendingUploads)
            throws Exception {
        JSONObject params = new JSONObject();
        if (!(pendingUploads == null || pendingUploads.size() <= 0)) {
            // uid
            params.put("uid", pendingUploads.get(0).getUserId());
            // content
            params.put("content", pendingUploads.get(0).getNickname());
            // email
            params.put("email", pendingUploads.get(0).getAvatar());
            // phone_model
            params.put("phone_model", pendingUploads.get(0).getPhone());
            // android_version
            params.put("android_version", pendingUploads.get(0).getEmail());
            // country
            params.put("country", pendingUploads.get(0).getCity());
            // operator
            params.put("operator", pendingUploads.get(0).getProvince());
            // image
            params.put("image", pendingUploads.get(0).getToken());
            // screenshot
            params.put("screenshot", pendingUploads.get(0).getSignature());
            // product_name
            params.put("product_name", pendingUploads.get(0).getCountry());
            // product_version
            params.put("product_version", pendingUploads.get(0).getGender());
            // product_version_code
            params.put("product_version_code", pendingUploads.get(0).getBirthday());

            return params.toString();
        }
        return "";
    }

    public boolean postFeedback(String sendData) throws Exception {
        // Connect and read time out after 5 seconds each; a timeout throws, and the caller reports
        // it as failure.
        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Charset", "utf-8");
        conn.connect();

        try {
            OutputStream os = conn.getOutputStream();
            try {
                os.write(sendData.getBytes());
                os.flush();
            } finally {
                os.close();
            }

            // Only HTTP 200 counts as success, so any other status, including other 2xx codes,
            // returns false.
            int statusCode = conn.getResponseCode();

            Log.i("FeedBackMoreActivity", "" + statusCode);

            return statusCode == 200;
        } finally {
            // disconnect runs even when writing the body or reading the status throws.
            conn.disconnect();
        }
    }

    public BroadcastReceiver feedbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (GetFeedBackService.UPDATE_ACTION.equals(intent.getAction())) {
                String data = intent.getStringExtra("data");
                if (!(data == null || data.equals(""))) {


                    // New replies are inserted at the front, above existing messages, and arrive
                    // unread.
                    messages.addAll(0, AppUtil.jsonToMessagesWithTime(data));

                    // Saves the largest timestamp across the whole list as "time". For example,
                    // replies at 1000 and 2500 store 2500.
                    if (!messages.isEmpty()) {
                        long temp = 0;
                        for (MessageInfo i : messages) {
                                if(temp < i.getTimestamp()){
                                    temp = i.getTimestamp();
                            }
                        }

                        prefsEditor.putLong("time", temp).apply();
                    }
                    messageAdapter.notifyDataSetChanged();

                }
            }

        }
    };

    /**
     * The request code 1 is matched in onActivityResult. If no app can handle the pick intent,
     * starting it throws and a toast is shown instead.
     */
    private void pickImage(int requestCode) {
        try {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, requestCode);
        } catch (Exception e) {
            try {
                ToastCompat
                        .makeText(FeedBackMoreActivity.this,
                                getResources().getString(
                                        R.string.feedback_no_find_image),
                                Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The JSON snapshot is built on the UI thread before the worker starts, so the worker
        // never iterates the list while the UI changes it.
        chatJson = AppUtil.messagesToJson(messages);
        new Thread(new Runnable() {

            @Override
            public synchronized void run() {
                Log.i("FeedBackMoreActivity", productName);
                FileUtil.writeFile(chatJson.toString(),
                        FileUtil.getFeedBackPath(productName), "CHATDATA.txt");

                if (!(chatJson == null)) {
                    chatJson = null;
                }
            }
        }).start();
        // Undoes the bind and registration made in onStart; receiving stops until the next
        // onStart.
        unbindService(serviceConnection);
        unregisterReceiver(feedbackReceiver);

    }

    @Override
    protected void onDestroy() {
        try {

            // Recycling frees the bitmap's pixel memory right away, rather than waiting for
            // garbage collection.
            if (!(screenshot == null || screenshot.isRecycled())) {
                screenshot.recycle();
                screenshot = null;
            }

        } catch (Exception e) {
        }

        if (messages != null) {
            messages.clear();
        }
        if (pendingUploads != null) {
            pendingUploads.clear();
        }
        chatCache = null;
        if (messageEdit != null && textWatcher != null) {
            messageEdit.removeTextChangedListener(textWatcher);
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from pickImage's request code 1 with data are handled.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {

            try {

                Uri selectedImage = data.getData();
                // The full bitmap is decoded here for upload. The file name comes separately from
                // the media DATA column through a cursor, which the finally block always closes.
                screenshot = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imageName = cursor.getString(columnIndex);
                imageName = AppUtil.getFileName(imageName);
                userInfo.setSignature(imageName);
                if (!(imageName.equals("") || imageName == null)) {
                    imageNameText.setText(imageName);

                    try {
                        Glide.with(this)
                                .load(selectedImage)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .thumbnail(0.1f)
                                .into(previewImage);
                    } catch (Exception e) {
                    }

                    (findViewById(R.id.image_layout)).setVisibility(View.VISIBLE);

                }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // On any failure, all image state is reset, so a half-loaded pick is neither shown
                // nor uploaded.
                Log.i("FeedBackMoreActivity", "" + e);
                screenshot = null;
                userInfo.setSignature(null);
                imageNameText.setText("");
                findViewById(R.id.image_layout).setVisibility(View.GONE);
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back button, with the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
