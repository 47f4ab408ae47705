/*
 * Runs the sign-in screen. It checks that username and password are filled in, fetches the
 * Firebase instance ID token, then sends the credentials, the token and the device's Android ID to
 * the server's login.aspx on a background thread. The server's XML reply is stored in
 * responseMobile and handed to a main-thread handler. The handler then forwards to OTP entry, or
 * saves the user's profile and limits into the MyPrefs preferences and opens MainActivity, or
 * shows the server message in a dialog. Alongside this, the screen asks Play for an immediate
 * in-app update on create and resumes one already in progress on each resume.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import timber.log.Timber;

public class Login extends AppCompatActivity {
    TextInputLayout etUsername,etPassword;
    CheckBox chkRemember;
    Button bttnLogin;
    TextView tvForgot,tvRegister,tvforgotpin;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    /**
     * Held statically, so the last fetched token is shared by every Login instance.
     * onInstanceIdComplete sets it before starting the request thread that reads it.
     */
    static  String token="";
    /**
     * Both spans open the same ActivityTermAndPrivacy screen. They are built in onCreate before
     * setClickableString attaches them.
     */
    ClickableSpan terms,privacy;
    /**
     * Holds the dialog most recently built by showCustomDialog, and dismissCustomDialog acts on
     * whichever dialog this field holds last.
     */
    AlertDialog alertDialog;

    /**
     * Pairs each clickableValue[i] with clickableSpans[i] by index. The spans array must be at
     * least as long as clickableValue, or the loop throws when it reads past the end of the spans
     * array.
     */
    public void setClickableString(String wholeValue, TextView textView, String[] clickableValue, ClickableSpan[] clickableSpans){
        SpannableString spannableString = new SpannableString(wholeValue);
        for (int i=0; i< clickableValue.length; i++){
            ClickableSpan clickableSpan = clickableSpans[i];
            String clickableText = clickableValue[i];
            // Only the first occurrence is linked. For example, "Terms of Use" in "Read Terms of
            // Use" gives start 5 and end 17. If the text is absent, indexOf gives -1 and setSpan
            // rejects the range with an exception.
            int startIndexOfLink = wholeValue.indexOf(clickableText);
            spannableString.setSpan(clickableSpan,startIndexOfLink,startIndexOfLink + clickableText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight hides the selection colour a tapped link would otherwise flash.
        // The LinkMovementMethod is what routes taps to the spans' onClick.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        terms=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(Login.this,ActivityTermAndPrivacy.class));

            }
        };

        privacy=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(Login.this,ActivityTermAndPrivacy.class));
            }
        };
        setTitle("Login - "+getString(R.string.app_name));
        // MyPrefs is the same store the login handler later writes the profile into.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress= CustomProgress.getInstance();
        etUsername=findViewById(R.id.etUsername);
        etPassword=findViewById(R.id.etPassword);
        TextView tvtandc=findViewById(R.id.tvtandc);
        // Must run after the spans above are assigned, since the array captures their current
        // values.
        setClickableString(getString(R.string.terms_and_policy_login),tvtandc,
                new String[]{"Terms of Use","Privacy Policy"} ,new ClickableSpan[]{terms,privacy} );
        // Also assigns appUpdateManager, which onResume relies on. onCreate always runs before
        // onResume, so the field is set by then.
        checkForAppUpdate();
        chkRemember=findViewById(R.id.chkRemember);

        tvForgot=findViewById(R.id.tvForgot);
        tvforgotpin=findViewById(R.id.tvforgotpin);
        tvForgot.setOnClickListener(this::openForgotPassword);
        tvforgotpin.setOnClickListener(this::openForgotPin);
        tvRegister=findViewById(R.id.tvRegister);
        bttnLogin=findViewById(R.id.bttnLogin);
        tvRegister.setOnClickListener(this::openRegister);
        bttnLogin.setOnClickListener(this::attemptLogin);
    }

    private void openForgotPassword(View view) {
        Intent forgotPassword=new Intent(getApplicationContext(),Forgot.class);
        startActivity(forgotPassword);
    }  private void openForgotPin(View view) {
        Intent forgotPin=new Intent(getApplicationContext(),ForgotPin.class);
        startActivity(forgotPin);
    }

    private void openRegister(View view) {
        Intent register=new Intent(getApplicationContext(),Register.class);
        startActivity(register);
    }

    /**
     * Validates the fields in order and stops at the first empty one, so only one error shows at a
     * time. A value made only of spaces is not equal to "" and passes.
     */
    private void attemptLogin(View v) {
        if (etUsername.getEditText().getText().toString().equals(""))
        {
            etUsername.requestFocus();
            etUsername.setError("Please enter username");
            return;
        }
        // Replaces the earlier error text once the field is filled.
        etUsername.setError("");

        if (etPassword.getEditText().getText().toString().equals(""))
        {
            etPassword.requestFocus();
            etPassword.setError("Please enter password");
            return;
        }
        etPassword.setError("");
        // The progress stays up until onInstanceIdComplete fails, WebService reports an error, or
        // the handler receives the reply. Each of these hides it.
        customProgress.showProgress(this,getString(R.string.app_name),false);

        // A fresh instance ID token is requested on every login attempt, and the HTTP request is
        // sent only from this completion listener.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> onInstanceIdComplete(task));
    }

    private void onInstanceIdComplete(Task<InstanceIdResult> task) {
        // On failure no request is made, and the user can tap login again.
        if (!task.isSuccessful()) {
            Timber.tag("Login").w(task.getException(), "getInstanceId failed");
            Toast.makeText(this, "Network Error...", Toast.LENGTH_SHORT).show();
            customProgress.hideProgress();
            return;
        }

        // Get new Instance ID token
        InstanceIdResult result = task.getResult();
        token = result.getToken();
        // The request runs on a new thread, so URL building and sending do not happen on the main
        // thread; the reply returns through the handler.
        new Thread(this::requestLogin).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNewAppVersionState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQ_CODE_VERSION_UPDATE is handled; other request codes pass through untouched.
        switch (requestCode) {
            case REQ_CODE_VERSION_UPDATE:
                if (resultCode != RESULT_OK) //RESULT_OK / RESULT_CANCELED / RESULT_IN_APP_UPDATE_FAILED
                {
                    Toast.makeText(Login.this, "Update flow failed!", Toast.LENGTH_SHORT).show();
                    // If the update did not complete, check for it again
                    checkForAppUpdate();
                }
                break;
        }
    }

    /**
     * Request code passed to startUpdateFlowForResult and matched again in onActivityResult.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Replaces appUpdateManager and the listener on each call, including when onActivityResult
     * checks again after a failed flow.
     */
    private void checkForAppUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Requests the current update info.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Create a listener for install state updates (never registered).
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                installState.installStatus();
            }
        };

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            onUpdateInfoAvailable(appUpdateInfo);
        });
    }

    private void onUpdateInfoAvailable(AppUpdateInfo appUpdateInfo) {
        // Both conditions must hold: an update is listed and Play allows the IMMEDIATE type.
        // Otherwise nothing happens and the login screen works as usual.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                startAppUpdateImmediate(appUpdateInfo);
            } catch (SendIntentException e) {
                // A failure to launch the flow is only printed, leaving the login screen usable.
                e.printStackTrace();
            }

        }
    }

    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) throws SendIntentException {
        // The result of the Play update screen is delivered to onActivityResult under
        // REQ_CODE_VERSION_UPDATE.
        appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE, this, REQ_CODE_VERSION_UPDATE);
    }

    /**
     * Called from onResume to pick up an immediate update that was started earlier but left, for
     * example when the user switched away from the update screen.
     */
    private void checkNewAppVersionState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            resumeInProgressUpdate(appUpdateInfo);
                        });
    }

    private void resumeInProgressUpdate(AppUpdateInfo appUpdateInfo) {
        // Only an update already in progress is relaunched here; a new one is started only by
        // onUpdateInfoAvailable.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                startAppUpdateImmediate(appUpdateInfo);
            } catch (SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the URL to WebService, whose listener stores the reply text in responseMobile and
     * posts message 0 so the handler parses it.
     */
    private void sendLoginRequest(final String url) {
        try {
            // Log only the address, not the query with the credentials
            System.out.println("url:....."+url.split("\\?")[0]);

            WebService webService = new WebService(Login.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {

                    // responseMobile is written before the message is sent, so the handler reads
                    // this reply.
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);

                }

                @Override
                public void onError() {
                    Toast.makeText(Login.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            webService.execute();

        } catch (Exception e) {
            // If building or starting WebService throws, the exception message is handed to the
            // handler like a reply. Text that is not XML makes the handler's parse throw, and its
            // catch shows a dialog.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);

        }
    }

    /**
     * Written by the request path and read by the handler, which parses it and may store or
     * forward it whole.
     */
    String responseMobile = "";


    /**
     * Decodes the stream as UTF-8 in 4096-char chunks until read returns -1. The reader is not
     * closed here, so the caller closes the stream.
     */
    public static String getStringFromInputStream ( InputStream is ) throws IOException {
        char[] buffer = new char[4096];
        InputStreamReader in = new InputStreamReader ( is, "UTF8" );
        StringWriter sw = new StringWriter ();
        int n;
        while ( -1 != ( n = in.read ( buffer ) ) ) {
            sw.write ( buffer, 0, n );
        }
        return sw.toString ();
    }

    /**
     * Runs on the request thread started by onInstanceIdComplete. Both credentials are URL-encoded
     * as UTF-8, while the token and device ID are appended as they are. An encoding exception is
     * only printed.
     */
    private void requestLogin() {

        try {
            sendLoginRequest(
                    clsVariables.DomailUrl(getApplicationContext()) +
                            "login.aspx?UserName=" + URLEncoder.encode(etUsername.getEditText().getText().toString(), "UTF-8") + "&Password=" +
                            URLEncoder.encode(etPassword.getEditText().getText().toString(), "UTF-8") +
                            "&update=true&token="+token+"&SerialNo="+Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)+"&SerialNoUpdate=false" +
                            "&domain="+clsVariables.Domain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread. The
     * no-argument Handler is therefore bound to the main looper, and handleMessage can touch
     * views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is used, sent once a reply or error text is in responseMobile.
            if (msg.what == 0) {
                // Hidden first so the progress goes away on every outcome, including a parse
                // error.
                customProgress.hideProgress();
                try {

                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                    Document doc = db.parse(new InputSource(new ByteArrayInputStream( responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();

                    // Only the first data element is read. With none, the method ends with no
                    // message shown, only the progress hidden.
                    NodeList listOfPersons = doc.getElementsByTagName("data");
                    int totalPersons = listOfPersons.getLength();

                    if (totalPersons > 0) {

                        Node firstPersonNode = listOfPersons.item(0);

                        Element firstPersonElement = (Element) firstPersonNode;


                        String strstatus = getValue("status", firstPersonElement);
                        String strmessage = getValue("message", firstPersonElement);

                        // The comparison is case-sensitive. Any other status shows the server's
                        // message in the dialog.
                        if (strstatus.equals("Success")) {

                            String askotp = getValue("askotp", firstPersonElement);

                            // When the server asks for an OTP, the credentials, the remember
                            // choice and the whole reply go to OtpClass, and nothing is saved to
                            // preferences here.
                            if (askotp.equals("yes")) {

                                String otp = getValue("otp", firstPersonElement);
                                Intent i = new Intent(Login.this, OtpClass.class);
                                i.putExtra("otp", otp);
                                i.putExtra("responseMobile", responseMobile);
                                if (chkRemember.isChecked()) {
                                    i.putExtra("Remember", "On");
                                } else {
                                    i.putExtra("Remember", "Off");
                                }
                                i.putExtra("Username", etUsername.getEditText().getText().toString());
                                i.putExtra("Password", etPassword.getEditText().getText().toString());
                                Toast.makeText(Login.this, strmessage, Toast.LENGTH_SHORT).show();
                                startActivity(i);
                                finish();
                                return;
                            }

                            // getValue throws if a tag is missing. All fields are read before the
                            // editor is opened, so a Success reply lacking any of them ends in the
                            // catch and the dialog with nothing saved.
                            String strbalance = getValue("balance", firstPersonElement);
                            String strbalance2 = getValue("balance2", firstPersonElement);
                            String strusertype = getValue("usertype", firstPersonElement);
                            String email = getValue("email", firstPersonElement);
                            String strname = getValue("name", firstPersonElement);
                            String fail = getValue("f", firstPersonElement);
                            String success = getValue("s", firstPersonElement);
                            String pending = getValue("p", firstPersonElement);
                            String refund = getValue("r", firstPersonElement);
                            String color = getValue("color", firstPersonElement);
                            String news = getValue("news", firstPersonElement);
                            String minret = getValue("MinRet", firstPersonElement);
                            String maxret = getValue("MaxRet", firstPersonElement);
                            String mindist = getValue("MinDist", firstPersonElement);
                            String maxdist = getValue("MaxDist", firstPersonElement);
                            String minsd = getValue("MinSd", firstPersonElement);
                            String maxsd = getValue("MaxSd", firstPersonElement);
                            String minapi = getValue("MinAPIUser", firstPersonElement);
                            String maxapi = getValue("MaxAPIUser", firstPersonElement);
                            String minuser = getValue("MinUser", firstPersonElement);
                            String maxuser = getValue("MaxUser", firstPersonElement);
                            String MinReseller = getValue("MinReseller", firstPersonElement);
                            String MaxReseller = getValue("MaxReseller", firstPersonElement);
                            String enablegateway = getValue("EnableGateway", firstPersonElement);
                            String whatsapp = getValue("whatsapp", firstPersonElement);
                            String PINStatus = getValue("PINStatus", firstPersonElement);
                            String EnableGateway2 = getValue("EnableGateway2", firstPersonElement);



                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            editor.putString("fail", fail);
                            editor.putString("success", success);
                            editor.putString("pending", pending);
                            editor.putString("refund", refund);
                            editor.putString("color", color);
                            editor.putString("news", news);
                            // The whole XML reply is stored under the images key.
                            editor.putString("images", responseMobile);
                            editor.putString("pinsecurity", PINStatus);
                            editor.putString("MinRet", minret);
                            editor.putString("MaxRet", maxret);
                            editor.putString("MinDist", mindist);
                            editor.putString("MaxDist", maxdist);
                            editor.putString("MinSd", minsd);
                            editor.putString("MaxSd", maxsd);
                            editor.putString("MinAPIUser", minapi);
                            editor.putString("MaxAPIUser", maxapi);
                            editor.putString("MinUser", minuser);
                            editor.putString("MaxUser", maxuser);
                            editor.putString("MinReseller", MinReseller);
                            editor.putString("MaxReseller", MaxReseller);
                            editor.putString("EnableGateway", enablegateway);
                            editor.putString("whatsapp", whatsapp);
                            editor.putString("EnableGateway2", EnableGateway2);


                            // The entered credentials are saved whatever the remember box says;
                            // only the Remember value records the choice.
                            editor.putString("Username", etUsername.getEditText().getText().toString());
                            editor.putString("Password", etPassword.getEditText().getText().toString());

                            if (chkRemember.isChecked()) {
                                editor.putString("Remember", "On");
                            } else {
                                editor.putString("Remember", "Off");
                            }
                            editor.putString("Balance", strbalance);
                            editor.putString("Balance2", strbalance2);
                            editor.putString("Name", strname);
                            editor.putString("Email", email);
                            editor.putString("Usertype", strusertype);
                            // commit writes synchronously, so the values are on disk before
                            // MainActivity is started below.
                            editor.commit();

                            // Subscribes to a topic named after the app's package name; the
                            // outcome only shows a toast.
                            FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName())
                                    .addOnCompleteListener(task -> onSubscriptionComplete(task));

                            Toast.makeText(Login.this, strmessage, Toast.LENGTH_LONG).show();

                            // finish only marks this activity to close after the handler returns,
                            // so the startActivity call below still works from it.
                            finish();
                            Intent i = new Intent(Login.this, MainActivity.class);
                            i.putExtra("fail", fail);
                            i.putExtra("success", success);
                            i.putExtra("pending", pending);
                            i.putExtra("refund", refund);
                            i.putExtra("color", color);
                            i.putExtra("news", news);
                            startActivity(i);
                        }else {
                            showCustomDialog(strmessage);
                        }
                    }

                } catch (Exception e) {
                    // Any exception from parsing or from a missing tag is shown with its message
                    // in the dialog.
                    e.printStackTrace();
                    showCustomDialog(e.getMessage());
                }
            }
        }

        // Reports the topic subscription outcome. Login has already moved on, so a failure here
        // does not block it.
        private void onSubscriptionComplete(Task task) {
            String msg = "Announcement subscribed successfully";
            if (!task.isSuccessful()) {
                msg = "Announcement subscription failed";
            }
            Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();
        }

    };
    /**
     * Returns the text of the first child of the first element named tag, or "" when that element
     * is empty. For example, <otp>1234</otp> gives "1234" and <otp/> gives "". If no element has
     * that tag, item(0) is null and the call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (node != null)
            value = nodes.item(0).getNodeValue();
        return value;
    }

    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        Rect displayRectangle = new Rect();

        Window window = getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // Passing the content view as parent with attachToRoot false lets the inflater resolve
        // layout params without adding the view to it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewDialog);

        builder.setView(dialogView);

        // Each call overwrites the field, so dismissCustomDialog closes the newest dialog.
        alertDialog = builder.create();

        alertDialog.show();

        // Attaching the listener after show still works, since clicks only arrive once the dialog
        // is on screen.
        buttonOk.setOnClickListener(this::dismissCustomDialog);

    }

    /**
     * Bound to the OK button of the dialog built in showCustomDialog.
     */
    private void dismissCustomDialog(View view) {

        alertDialog.dismiss();
    }
}
