/*
 * Robolectric tests of the sign-in screen, plus the helpers HomeTest imports. signIn launches the
 * manifest's launcher activity through StartApp, fills both fields and the remember box, and
 * clicks sign-in; the answer comes from another thread, so nextStarted and waitFor poll, idling
 * the main looper between tries. Tests cover what a good sign-in stores and passes on, the OTP,
 * wrong-password and empty-field paths, the links, and the update flow, whose availability
 * AppUpdateManager takes as a static setting.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Counts wall-clock time because the HTTP answer comes from another thread; each idle runs
     * whatever that thread posted to the main looper, such as onPostExecute, and the 10 ms sleep
     * gives it time to post.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so one that is already true passes even
            // late; otherwise the test fails with "timed out" after 15 seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Login signIn(String username, String password, boolean remember) throws Exception {
        // The cast throws ClassCastException if the manifest's launcher activity is not Login.
        Login login = (Login) StartApp.launch();
        ((TextInputLayout) login.findViewById(R.id.etUsername)).getEditText().setText(username);
        ((TextInputLayout) login.findViewById(R.id.etPassword)).getEditText().setText(password);
        ((CheckBox) login.findViewById(R.id.chkRemember)).setChecked(remember);
        // Returns at once; the request answers later, so callers must wait with nextStarted or
        // waitFor.
        login.findViewById(R.id.bttnLogin).performClick();
        return login;
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // Peeking leaves the queue untouched while polling; getNextStartedActivity then removes
        // the intent, so a second call waits for a new start.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @After
    public void noUpdate() {
        // The availability is static and outlives a test, so it is reset after each one; otherwise
        // every later launch would see an update.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
    }

    @Test
    public void signInStoresTheUserAndOpensHome() throws Exception {
        Login login = signIn("retailer", "ret@123", true);
        Intent home = nextStarted(login);

        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The counts arrive as strings, e.g. "41", not as int extras.
        assertEquals("2", home.getStringExtra("fail"));
        assertEquals("41", home.getStringExtra("success"));
        assertEquals("1", home.getStringExtra("pending"));
        assertEquals("0", home.getStringExtra("refund"));
        assertEquals("#C62828", home.getStringExtra("color"));
        assertEquals("Electricity bills now paid instantly.", home.getStringExtra("news"));
        SharedPreferences prefs = login.getSharedPreferences("MyPrefs", 0);
        // Stored unformatted; HomeTest sees it shown with the rupee sign in front.
        assertEquals("1520.50", prefs.getString("Balance", null));
        assertEquals("Ravi Retailer", prefs.getString("Name", null));
        assertEquals("Retailer", prefs.getString("Usertype", null));
        assertEquals("retailer", prefs.getString("Username", null));
        // A checked box is stored as "On"; the OTP test shows "Off" passed on for an unchecked
        // one.
        assertEquals("On", prefs.getString("Remember", null));
        assertTrue(ShadowToast.showedToast("Welcome Ravi Retailer"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void serverAskingForOtpOpensOtpScreen() throws Exception {
        Login login = signIn("otpuser", "otp@123", false);
        Intent otp = nextStarted(login);

        assertEquals(OtpClass.class.getName(), otp.getComponent().getClassName());
        // Only the form of the value, exactly six digits, is checked.
        assertTrue(otp.getStringExtra("otp").matches("\\d{6}"));
        assertEquals("otpuser", otp.getStringExtra("Username"));
        assertEquals("otp@123", otp.getStringExtra("Password"));
        assertEquals("Off", otp.getStringExtra("Remember"));
        // The server's raw answer travels on in this extra.
        assertTrue(otp.getStringExtra("responseMobile").contains("<askotp>yes</askotp>"));
        // No balance is stored on this path.
        assertNull(login.getSharedPreferences("MyPrefs", 0).getString("Balance", null));
    }

    @Test
    public void wrongPasswordShowsServersMessageUntilOk() throws Exception {
        Login login = signIn("retailer", "nope", false);
        // alertDialog stays null until the server's refusal is shown, so it is polled.
        waitFor(() -> login.alertDialog != null);

        TextView message = login.alertDialog.findViewById(R.id.tvDialogText);
        assertEquals("Wrong password", message.getText().toString());
        assertTrue(login.alertDialog.isShowing());
        login.alertDialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(login.alertDialog.isShowing());
        // The dialog stays up until OK is clicked, and no screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnythingIsSent() throws Exception {
        // Validation runs inside the click, so the error is set without any waiting.
        Login login = signIn("", "secret", false);
        TextInputLayout username = login.findViewById(R.id.etUsername);
        assertEquals("Please enter username", username.getError().toString());

        username.getEditText().setText("retailer");
        ((TextInputLayout) login.findViewById(R.id.etPassword)).getEditText().setText("");
        login.findViewById(R.id.bttnLogin).performClick();
        // Flushes anything the click posted before checking that neither a dialog, progress
        // dialogs included, nor a screen appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter password", ((TextInputLayout) login.findViewById(R.id.etPassword)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        Login login = (Login) StartApp.launch();
        login.findViewById(R.id.tvForgot).performClick();
        assertEquals(Forgot.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tvforgotpin).performClick();
        assertEquals(ForgotPin.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tvRegister).performClick();
        assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        TextView tandc = login.findViewById(R.id.tvtandc);
        Spanned text = (Spanned) tandc.getText();
        // The cast assumes tvtandc holds styled text; a plain String would throw
        // ClassCastException.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            assertTrue(linked, linked.equals("Terms of Use") || linked.equals("Privacy Policy"));
            span.onClick(tandc);
            assertEquals(ActivityTermAndPrivacy.class.getName(),
                    shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void availableUpdateStartsImmediateFlowAndRetriesWhenItFails() throws Exception {
        // Before availability is switched on, launch starts nothing for result.
        assertNull(shadowOf(StartApp.launch()).getNextStartedActivityForResult());

        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
        Login login = (Login) StartApp.launch();
        // Lets the update check's callback run before looking for the flow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult flow = shadowOf(login).getNextStartedActivityForResult();
        // 530 is the request code Login uses for the update flow.
        assertEquals(530, flow.requestCode);

        // Delivers a cancelled result for the flow's own intent, as if the user had left it.
        shadowOf(login).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Update flow failed!", ShadowToast.getTextOfLatestToast());
        // A failed flow shows a toast and is started again with the same request code.
        assertEquals(530, shadowOf(login).getNextStartedActivityForResult().requestCode);
    }
}
