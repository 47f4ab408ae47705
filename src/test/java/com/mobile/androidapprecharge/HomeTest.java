/*
 * Robolectric tests of the home screen: they sign in through LoginTest's helpers against the HTTP
 * server that StartApp.launch starts on port 8484, then read or click MainActivity's views.
 * Answers arrive from a background thread, so each check after a request first polls with waitFor,
 * and a cleared username text marks when a refresh has come back. opened() turns a whole grid into
 * an ordered map from label to what its click did, so one assertion covers every cell and their
 * order.
 */
package com.mobile.androidapprecharge;

import static com.mobile.androidapprecharge.LoginTest.nextStarted;
import static com.mobile.androidapprecharge.LoginTest.signIn;
import static com.mobile.androidapprecharge.LoginTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    // Signs in through Login and opens the home screen with the intent that Login started, once refreshed
    static MainActivity home(String username, String password) throws Exception {
        // remember is true, so the sign-in stores Remember as On; nextStarted consumes the intent
        // Login started, and MainActivity receives the same extras Login put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(signIn(username, password, true)))
                .setup().get();
        // Assertions read the screen only after this wait, because the username is written when
        // the home refresh answers.
        waitFor(() -> text(main, R.id.tvUsername).length() > 0);
        return main;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Maps each label to the started activity's simple class name plus its rechargetype extra, or
     * to the latest toast when nothing started; for example, Prepaid gives "SelectOperatorFilter
     * Mobile". The LinkedHashMap keeps grid order, and a repeated label would overwrite its
     * earlier entry and shrink the count.
     */
    static Map<String, String> opened(MainActivity main, int gridId) {
        GridView grid = main.findViewById(gridId);
        ListAdapter items = grid.getAdapter();
        Map<String, String> opened = new LinkedHashMap<>();
        for (int i = 0; i < items.getCount(); i++) {
            // The view argument is null, so the grid's click listener can rely only on position
            // and id, both i here.
            grid.performItemClick(null, i, i);
            // Getting the intent also removes it, so each pass sees only its own click's start;
            // with no start, the latest toast is used even if this cell showed none, so a silent
            // cell would repeat the previous toast or give null.
            Intent started = shadowOf(main).getNextStartedActivity();
            opened.put((String) items.getItem(i), started == null ? ShadowToast.getTextOfLatestToast()
                    : started.getComponent().getClassName().substring(main.getPackageName().length() + 1) + " " + started.getStringExtra("rechargetype"));
        }
        return opened;
    }

    @Test
    public void refreshShowsTheUserFromServer() throws Exception {
        MainActivity main = home("retailer", "ret@123");
        assertEquals("Ravi Retailer", text(main, R.id.tvUsername));
        assertEquals("₹ 1520.50", text(main, R.id.rechargeBalance2));
        assertEquals("₹ 310.00", text(main, R.id.DMR2));
        assertEquals("Ravi Retailer", text(main, R.id.tvName));
        assertEquals("ravi@example.com", text(main, R.id.tvSubtitle));
        TextView news = main.findViewById(R.id.tvNews);
        assertEquals("Electricity bills now paid instantly.", news.getText().toString());
        assertEquals(Color.parseColor("#C62828"), news.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgWhatsapp).getVisibility());
        HomeFragment fragment = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reads HomeFragment's urls field directly; the three slide URLs are expected in this
        // order.
        assertArrayEquals(new String[]{"http://localhost:8484/images/slide1.png", "http://localhost:8484/images/slide2.png",
                "http://localhost:8484/images/slide3.png"}, fragment.urls);
        SliderView slider = main.findViewById(R.id.imageSlider);
        assertEquals(1, slider.getChildCount());
        ImageView page = (ImageView) slider.getChildAt(0);
        // Glide sets the drawable asynchronously, so the page is polled until an image is bound.
        waitFor(() -> page.getDrawable() != null);

        ((TextView) main.findViewById(R.id.tvUsername)).setText("");
        // The name was cleared just above, so the wait below ends only after this click's refresh
        // writes it again.
        main.findViewById(R.id.imgRefresh).performClick();
        // The refresh icon is hidden while the request is out and shown again once the answer is
        // in.
        assertEquals(View.GONE, main.findViewById(R.id.imgRefresh).getVisibility());
        waitFor(() -> text(main, R.id.tvUsername).length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgRefresh).getVisibility());

        ((TextView) main.findViewById(R.id.tvUsername)).setText("");
        // A swipe ends in a spinner animation that Robolectric never draws: hand its end to the listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so access must be opened before it is read; getDeclaredField above
        // throws NoSuchFieldException if the library renames the field.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeToRefresh))).onRefresh();
        waitFor(() -> text(main, R.id.tvUsername).length() > 0);
        assertEquals("Ravi Retailer", text(main, R.id.tvUsername));
    }

    @Test
    public void refreshRefusedByServerSignsOut() throws Exception {
        MainActivity main = home("retailer", "ret@123");
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the refresh triggered next already sends the changed
        // password, which the server refuses.
        prefs.edit().putString("Password", "changed elsewhere").commit();

        main.findViewById(R.id.imgRefresh).performClick();
        Intent login = nextStarted(main);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void userTypeAnswerIsStoredRaw() throws Exception {
        MainActivity main = home("distributor", "dist@123");
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // APIData is saved when the home screen's request answers, so its presence is polled for
        // first.
        waitFor(() -> prefs.getString("APIData", null) != null);
        // The tags themselves are checked, showing that the stored value is the raw XML answer
        // rather than a parsed user type.
        assertTrue(prefs.getString("APIData", null).contains("<usertype>Distributor</usertype>"));
    }

    @Test
    public void servicesGridOpensEachService() throws Exception {
        Map<String, String> retailer = opened(home("retailer", "ret@123"), R.id.grid_view_image_text);
        // A retailer gets 16 cells starting with Add Money; a distributor gets 15 and starts at
        // Prepaid.
        assertEquals(16, retailer.size());
        assertEquals("Add Money", retailer.keySet().iterator().next());
        assertEquals("Addmoney null", retailer.get("Add Money"));
        assertEquals("SelectOperatorFilter Mobile", retailer.get("Prepaid"));
        assertEquals("SelectOperatorFilter Insurance", retailer.get("LIC/Insurance"));
        assertEquals("ActivityCreditCard null", retailer.get("Credit Card"));
        assertEquals("ActivityGooglePlay null", retailer.get("Google Play"));
        assertEquals("Coming soon", retailer.get("Pan Card"));

        Map<String, String> distributor = opened(home("distributor", "dist@123"), R.id.grid_view_image_text);
        assertEquals(15, distributor.size());
        assertEquals("Prepaid", distributor.keySet().iterator().next());
    }

    @Test
    public void reportsGridFollowsUserType() throws Exception {
        // Comparing the whole map as a string checks labels, targets and order at once; Recharge
        // History comes before Account Report for a retailer and after it for a distributor.
        assertEquals("{Daily Report=Acstmt null, Commission=Comm null, Bank Details=EditBankPrime null, "
                        + "Recharge History=Rechargehistory null, Account Report=AccountReport null, Payment Request=Paymentreq null}",
                opened(home("retailer", "ret@123"), R.id.grid_view_image_text1).toString());
        assertEquals("{Daily Report=Acstmt null, Add Users=Adduser null, Credit & Debit Balance=CreditBalance null, "
                        + "Retailer List=RetailerList null, Commission=Comm null, Bank Details=EditBankPrime null, "
                        + "Account Report=AccountReport null, Recharge History=Rechargehistory null, "
                        + "Downline Transactions=DownlineReport null, Payment Request=Paymentreq null, "
                        + "User Payment Request=UserPaymentRequest null}",
                opened(home("distributor", "dist@123"), R.id.grid_view_image_text1).toString());

        // For user2, txtTitleSr, card_view2 and the WhatsApp icon are all hidden.
        MainActivity user2 = home("user2", "user2@123");
        assertEquals(View.GONE, user2.findViewById(R.id.txtTitleSr).getVisibility());
        assertEquals(View.GONE, user2.findViewById(R.id.card_view2).getVisibility());
        assertEquals(View.GONE, user2.findViewById(R.id.imgWhatsapp).getVisibility());
    }

    @Test
    public void toolbarIconsOpenWhatsAppAndNotifications() throws Exception {
        MainActivity main = home("retailer", "ret@123");
        main.findViewById(R.id.imgWhatsapp).performClick();
        Intent whatsapp = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("http://api.whatsapp.com/send?phone=919800000001&text=", whatsapp.getDataString());

        main.findViewById(R.id.imgNotification).performClick();
        assertEquals(Notification.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkIsToldOnOpen() throws Exception {
        // remember is false here; the intent is taken before the network is cut, so the sign-in
        // itself still had a connection.
        Intent intent = nextStarted(signIn("retailer", "ret@123", false));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection; the toast is
        // already recorded when setup returns, so the check runs during onCreate, onStart or
        // onResume.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(ShadowToast.showedToast("No Internet Connection"));
    }
}
