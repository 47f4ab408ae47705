/*
 * Builds a fragment screen that shows account data in the host activity's toolbar and navigation
 * header, plus an image slider, a news line and two icon grids. On creation it reads the "MyPrefs"
 * SharedPreferences, wires listeners, then calls refreshData and getAPI, which send server
 * requests through WebService and get their results in OnTaskDoneListener callbacks. refreshData
 * hands the login response to parseResult, which parses the XML, writes its fields back into the
 * same preferences and loads slider URLs into the adapter. The callback then redraws the views
 * from the stored values, or shows an error, depending on the 1 or 0 that parseResult returns. The
 * service grid depends on the EnableGateway flags and the reports grid on the stored Usertype, and
 * every grid tap is dispatched by comparing the tapped label with fixed strings.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Several views are looked up in the host activity rather than in this fragment's layout, so the
 * host must provide R.id.toolbar with the balance, refresh, notification and WhatsApp views, and
 * R.id.nav_view with a header.
 */
public class HomeFragment extends Fragment {
    /**
     * Used as the log tag when a slider indicator is tapped.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    SwipeRefreshLayout swipeToRefresh = null;
    /**
     * Points at the "MyPrefs" store once onCreateView has run; every read here and every value
     * written by parseResult goes through it, so it must be set before onResume or any network
     * callback uses it.
     */
    SharedPreferences SharedPrefs;
    TextView balance, dmr;
    AlertDialog alertDialogKyc;
    String[] gridViewString;
    int[] gridViewImageId;
    String[] gridViewString1;
    int[] gridViewImageId1;
    GridView androidGridView,androidGridView1;
    private SliderAdapter sliderAdapter;
    TextView tvUsername, txtTitleReports;
    View rootView;
    View header;
    SliderView sliderView;
    CustomGridViewActivity2 adapterViewAndroid1;
    /**
     * Holds one slot until a successful parse replaces it with an array sized to the number of
     * slider elements in the response.
     */
    String[] urls = new String[1];
    TextView  tvNews;
    ProgressBar refreshProgress;
    /**
     * Stays -1 until a successful parse stores the count of slider elements, e.g. 3 for a response
     * with three slider nodes.
     */
    int slidercount = -1;
    CardView cardViewReports;
    String strbalance = "";
    String strusertype = "";
    String email = "";
    String strname = "";
    String fail = "";
    String success = "";
    String pending = "";
    String refund = "";
    CustomProgress customProgress;
    private ProgressBar mProgressBar;
    TextView tvName, tvSubtitle;
    private ImageView[] dots;
    private int dotscount;
    ImageView imgRefresh, imageView4, imgNotification, imgWhatsapp;
    NavigationView navigationView;
    AlertDialog alertDialog;

    /**
     * Re-reads the stored name and email each time the fragment resumes, so values written while
     * it was hidden show up in the navigation header.
     */
    @Override
    public void onResume() {
        // tvName and tvSubtitle are assigned in onCreateView, which the fragment lifecycle runs
        // before onResume.
        tvName.setText(SharedPrefs.getString("Name", null));
        tvSubtitle.setText(SharedPrefs.getString("Email", null));
        super.onResume();
    }

    /**
     * Returns true only when an active network exists and is both available and connected.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {

            // When the fragment is detached, getActivity() returns null and this call throws; the
            // catch logs it and the method returns false.
            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo nInfo = cm.getActiveNetworkInfo();

            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }

        return connected;
    }

    /**
     * Inflates the layout, binds views, sets up the slider and listeners, starts both network
     * requests and then builds both grids. The grid contents come from preference values read
     * during this call and are not rebuilt by refreshData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only warns; creation and the requests below still go ahead without a connection.
        if (!isConnected()) {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // Must come before every preference read below, including the Usertype and color lookups,
        // whose null defaults are dereferenced and so require those keys to be stored already.
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // The toolbar belongs to the activity, not to rootView, so it and the views inside it are
        // found through getActivity().
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        tvUsername = toolbar.findViewById(R.id.tvUsername);
        balance = toolbar.findViewById(R.id.rechargeBalance2);
        dmr = toolbar.findViewById(R.id.DMR2);
        customProgress = CustomProgress.getInstance();
        imgWhatsapp = toolbar.findViewById(R.id.imgWhatsapp);
        imgNotification = toolbar.findViewById(R.id.imgNotification);
        imgRefresh = toolbar.findViewById(R.id.imgRefresh);
        refreshProgress = toolbar.findViewById(R.id.refreshProgress);

        navigationView = getActivity().findViewById(R.id.nav_view);
        // Index 0 requires the navigation view to have at least one header containing tvName and
        // tvSubtitle.
        header = navigationView.getHeaderView(0);
        tvName = header.findViewById(R.id.tvName);
        tvSubtitle = header.findViewById(R.id.tvSubtitle);

        //start slide image

        sliderView = rootView.findViewById(R.id.imageSlider);
        cardViewReports = rootView.findViewById(R.id.card_view2);
        txtTitleReports = rootView.findViewById(R.id.txtTitleSr);
        // The adapter starts empty; parseResult fills it with slider image URLs after a successful
        // refresh.
        sliderAdapter = new SliderAdapter(getContext());
        sliderView.setSliderAdapter(sliderAdapter);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(getResources().getColor(R.color.colorPrimaryDark));
        sliderView.setIndicatorUnselectedColor(Color.WHITE);
        sliderView.setScrollTimeInSec(5); //set scroll delay in seconds
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();

        sliderView.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                // Logs the slider's current page, not the position of the tapped indicator.
                Log.i(TAG, "onIndicatorClicked: " + sliderView.getCurrentPagePosition());
            }
        });
        // Manual refresh; refreshData swaps this icon for a progress bar until its callback swaps
        // them back.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });

        imgNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), Notification.class));
            }
        });

        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a send link from the stored whatsapp number with empty text; if no
                    // app can handle the view intent, startActivity throws and the toast is shown
                    // instead.
                    String url = "http://api.whatsapp.com/send?phone=" + SharedPrefs.getString("whatsapp", null) +"&text=";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // User2 accounts hide the reports card and its title; Usertype must be stored, since the
        // null default is dereferenced by equals.
        if (SharedPrefs.getString("Usertype", null).equals("User2")) {
            txtTitleReports.setVisibility(View.GONE);
            cardViewReports.setVisibility(View.GONE);
        }

        swipeToRefresh = rootView.findViewById(R.id.swipeToRefresh);

        // Pull-to-refresh runs the same request; the success, failure and error paths of
        // refreshData's callback call setRefreshing(false) to stop the spinner.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // start running news
        tvNews = rootView.findViewById(R.id.tvNews);
        // The stored color must be a string Color.parseColor accepts, such as "#FF0000", otherwise
        // it throws and creation fails.
        tvNews.setTextColor(Color.parseColor(SharedPrefs.getString("color", null)));
        tvNews.setText(SharedPrefs.getString("news", null));

        // Text scrolling in a TextView only runs while it is selected, so selection is set here
        // and again after each successful refresh.
        tvNews.setSelected(true);

        mProgressBar = rootView.findViewById(R.id.progressBar);

        // Starts the login refresh, which updates balances, name, news and slider, then the
        // request that caches the API data string.
        refreshData();
        getAPI();


        // Either gateway flag equal to "yes", ignoring case, puts "Add Money" first and gives 16
        // tiles instead of 15. The label and icon arrays are paired by index, so any edit must
        // keep their order and lengths matched.
        if ("yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway", null)) || "yes".equalsIgnoreCase(SharedPrefs.getString("EnableGateway2", null))) {
            gridViewString = new String[]{
                    "Add Money", "Prepaid", "DTH", "Postpaid", "Electricity", "DTH Connection", "FASTag", "Cable TV",
                    "Book A Cylinder", "LIC/Insurance", "Water", "Loan Repayment", "Credit Card", "Google Play", "Education Fees", "Pan Card"
            };
            gridViewImageId = new int[]{
                    R.drawable.ic_add_money_new, R.drawable.ic_mobile_phone_new, R.drawable.ic_satellite_tv_new, R.drawable.ic_phone_postpaid_new, R.drawable.ic_electricity_new,
                    R.drawable.ic_satellite_tv2_new, R.drawable.ic_fastag_new, R.drawable.ic_cable_tv_new, R.drawable.ic_gas_new, R.drawable.ic_insurance_new,
                    R.drawable.ic_water_new, R.drawable.ic_loan_repayment_new, R.drawable.ic_credit_card_new, R.drawable.ic_google_play_new, R.drawable.ic_education_fees_new, R.drawable.ic_pan_card_new
            };
        } else {
            gridViewString = new String[]{
                    "Prepaid", "DTH", "Postpaid", "Electricity", "DTH Connection", "FASTag", "Cable TV",
                    "Book A Cylinder", "LIC/Insurance", "Water", "Loan Repayment", "Credit Card", "Google Play", "Education Fees", "Pan Card"
            };
            gridViewImageId = new int[]{
                    R.drawable.ic_mobile_phone_new, R.drawable.ic_satellite_tv_new, R.drawable.ic_phone_postpaid_new, R.drawable.ic_electricity_new, R.drawable.ic_satellite_tv2_new,
                    R.drawable.ic_fastag_new, R.drawable.ic_cable_tv_new, R.drawable.ic_gas_new, R.drawable.ic_insurance_new, R.drawable.ic_water_new,
                    R.drawable.ic_loan_repayment_new, R.drawable.ic_credit_card_new, R.drawable.ic_google_play_new, R.drawable.ic_education_fees_new, R.drawable.ic_pan_card_new
            };
        }

        // The adapter shows gridViewString[i] with gridViewImageId[i] at grid position i.
        CustomGridViewActivity2 adapterViewAndroid = new CustomGridViewActivity2(getActivity(), gridViewString, gridViewImageId);
        androidGridView = rootView.findViewById(R.id.grid_view_image_text);
        androidGridView.setAdapter(adapterViewAndroid);

        // Dispatches on the tapped label rather than the position, so the same handler works
        // whether or not "Add Money" shifts the other tiles by one. Most labels open
        // SelectOperatorFilter with a rechargetype extra; labels without a branch, such as
        // "Education Fees" and "Pan Card", show "Coming soon".
        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (gridViewString[i].equals("Prepaid")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Mobile");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("DTH")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Postpaid")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Postpaid");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Electricity")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Electricity");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Data Card")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Data Card");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("DTH Connection")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "DTH Connection");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("FASTag")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "FASTag");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Landline")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Landline");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Broadband")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Broadband");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Piped Gas")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Piped Gas");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Book A Cylinder")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Book A Cylinder");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("LIC/Insurance")) {
                    // The label "LIC/Insurance" is passed as the shorter rechargetype "Insurance".
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Insurance");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Water")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Water");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Loan Repayment")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Loan Repayment");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Credit Card")) {
                    // Credit Card, Google Play and Add Money open their own screens and pass no
                    // rechargetype.
                    Intent intent = new Intent(getActivity(), ActivityCreditCard.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Google Play")) {
                    Intent intent = new Intent(getActivity(), ActivityGooglePlay.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Cable TV")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Cable TV");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Municipal Tax")) {
                    Intent intent = new Intent(getActivity(), SelectOperatorFilter.class);
                    intent.putExtra("rechargetype", "Municipal Tax");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Send Money")) {
                    Intent intent = new Intent(getActivity(), SendMoney.class);
                    intent.putExtra("rechargetype", "Insurance");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("Add Money")) {
                    Intent intent = new Intent(getActivity(), Addmoney.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[i].equals("AePS")) {
                    Intent intent = new Intent(getActivity(), AEPS.class);
                    intent.putExtra("rechargetype", "JIO Phone Booking");
                    startActivityForResult(intent, 2000);
                } else {
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The reports grid depends on Usertype: Distributor gets 11 tiles, Super Distributor and
        // Super Admin 12, Administrator and Reseller 13, while Retailer, User, API User, Member
        // and User2 get the same six. Any other Usertype leaves both arrays null when the adapter
        // is built.
        if (SharedPrefs.getString("Usertype", null).equals("Distributor")) {
            gridViewString1 = new String[]{
                    "Daily Report", "Add Users", "Credit & Debit Balance", "Retailer List", "Commission",
                    "Bank Details", "Account Report", "Recharge History", "Downline Transactions", "Payment Request", "User Payment Request"
            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new, R.drawable.ic_add_user_new, R.drawable.ic_credit_card_new, R.drawable.ic_group_new, R.drawable.ic_commission_new,
                    R.drawable.ic_bankmini_new, R.drawable.ic_report_new, R.drawable.ic_history_new, R.drawable.ic_downline_new, R.drawable.ic_payment_req_new,
                    R.drawable.ic_user_pay_rq_new
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Super Distributor")) {
            gridViewString1 = new String[]{
                    "Daily Report", "Add Users", "Credit & Debit Balance", "Distributor List", "Retailer List","Commission",
                    "Bank Details", "Recharge History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request"
            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new, R.drawable.ic_add_user_new, R.drawable.ic_credit_card_new, R.drawable.ic_group_new, R.drawable.ic_group_new,
                    R.drawable.ic_commission_new, R.drawable.ic_bankmini_new, R.drawable.ic_history_new, R.drawable.ic_downline_new,
                    R.drawable.ic_report_new, R.drawable.ic_payment_req_new,R.drawable.ic_user_pay_rq_new
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Administrator")) {
            gridViewString1 = new String[]{
                    "Daily Report", "Add Users", "Credit & Debit Balance", "Super Distributor List", "Distributor List", "Retailer List", "Commission",
                    "Bank Details", "Recharge History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request"
            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new, R.drawable.ic_add_user_new, R.drawable.ic_credit_card_new, R.drawable.ic_group_new, R.drawable.ic_group_new,
                    R.drawable.ic_group_new, R.drawable.ic_commission_new, R.drawable.ic_bankmini_new, R.drawable.ic_history_new,
                     R.drawable.ic_downline_new, R.drawable.ic_report_new, R.drawable.ic_payment_req_new, R.drawable.ic_user_pay_rq_new
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Reseller")) {
            // Same 13 labels and icons as the Administrator case.
            gridViewString1 = new String[]{
                    "Daily Report", "Add Users", "Credit & Debit Balance", "Super Distributor List", "Distributor List", "Retailer List","Commission",
                    "Bank Details", "Recharge History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request"
            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new, R.drawable.ic_add_user_new, R.drawable.ic_credit_card_new, R.drawable.ic_group_new,  R.drawable.ic_group_new,
                    R.drawable.ic_group_new, R.drawable.ic_commission_new, R.drawable.ic_bankmini_new, R.drawable.ic_history_new,
                    R.drawable.ic_downline_new, R.drawable.ic_report_new, R.drawable.ic_payment_req_new, R.drawable.ic_user_pay_rq_new
            };
        }else if (SharedPrefs.getString("Usertype", null).equals("Super Admin")) {
            gridViewString1 = new String[]{
                    "Daily Report", "Add Users", "Credit & Debit Balance", "Distributor List", "Retailer List", "Commission",
                    "Bank Details","Recharge History", "Downline Transactions",  "Account Report", "Payment Request", "User Payment Request"
            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new, R.drawable.ic_add_user_new, R.drawable.ic_credit_card_new, R.drawable.ic_group_new, R.drawable.ic_group_new,
                     R.drawable.ic_commission_new, R.drawable.ic_bankmini_new,  R.drawable.ic_history_new,  R.drawable.ic_downline_new,
                    R.drawable.ic_report_new, R.drawable.ic_payment_req_new, R.drawable.ic_user_pay_rq_new
            };
        }else if (SharedPrefs.getString("Usertype", null).equals("Retailer") || SharedPrefs.getString("Usertype", null).equals("User") ||
                SharedPrefs.getString("Usertype", null).equals("API User")|| SharedPrefs.getString("Usertype", null).equals("Member")) {
            // Six report tiles shared by four user types; the User2 branch below lists the same
            // six.
            gridViewString1 = new String[]{
                    "Daily Report", "Commission", "Bank Details", "Recharge History",
                    "Account Report", "Payment Request"
            };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new, R.drawable.ic_commission_new, R.drawable.ic_bankmini_new, R.drawable.ic_history_new,
                    R.drawable.ic_report_new, R.drawable.ic_payment_req_new
            };
        }  else if (SharedPrefs.getString("Usertype", null).equals("User2")) {
            gridViewString1 = new String[]
                    {
                        "Daily Report", "Commission", "Bank Details", "Recharge History",
                        "Account Report", "Payment Request"
                    };
            gridViewImageId1 = new int[]{
                    R.drawable.ic_report_new, R.drawable.ic_commission_new, R.drawable.ic_bankmini_new, R.drawable.ic_history_new,
                    R.drawable.ic_report_new, R.drawable.ic_payment_req_new
            };
        }


        // As in the service grid, label i is drawn with icon i, so the two arrays chosen above
        // must match in length and order.
        adapterViewAndroid1 = new CustomGridViewActivity2(getActivity(), gridViewString1, gridViewImageId1);
        androidGridView1 = rootView.findViewById(R.id.grid_view_image_text1);
        androidGridView1.setAdapter(adapterViewAndroid1);
        // Dispatches by label like the service grid; labels with no branch show "Coming soon".
        androidGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // "Bank Details" opens EditBankPrime.
                if (gridViewString1[i].equals("Bank Details")) {
                    startActivity(new Intent (getActivity(), EditBankPrime.class));
                } else if (gridViewString1[i].equals("Recharge History"))
                    startActivity(new Intent(getActivity(), Rechargehistory.class));
                else if (gridViewString1[i].equals("Comm. Settings")) {
                    // Opens the commission settings dialog instead of starting an activity.
                    showCustomDialogCommSetting();
                } else if (gridViewString1[i].equals("DMR History")) {
                    startActivity(new Intent(getActivity(), Dmrhistory.class));
                } else if (gridViewString1[i].equals("Add Users")) {
                    startActivity(new Intent(getActivity(), Adduser.class));
                } else if (gridViewString1[i].equals("Credit & Debit Balance")) {
                    startActivity(new Intent(getActivity(), CreditBalance.class));
                } else if (gridViewString1[i].equals("Payment Request")) {
                    // Report and list screens are started for a result with request code 2000, the
                    // code used for every such start in this fragment.
                    Intent intent = new Intent(getActivity(), Paymentreq.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Daily Report")) {
                    Intent intent = new Intent(getActivity(), Acstmt.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Commission")) {
                    Intent intent = new Intent(getActivity(), Comm.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Account Report")) {
                    Intent intent = new Intent(getActivity(), AccountReport.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Bank Details")) {
                    Intent intent = new Intent(getActivity(), Bankdetails.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Retailer List")) {
                    Intent intent = new Intent(getActivity(), RetailerList.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Super Distributor List")) {
                    Intent intent = new Intent(getActivity(), MDList.class);
                    startActivityForResult(intent, 2000);
                }else if (gridViewString1[i].equals("Distributor List")) {
                    Intent intent = new Intent(getActivity(), DistributorList.class);
                    startActivityForResult(intent, 2000);
                }else if (gridViewString1[i].equals("Downline Transactions")) {
                    Intent intent = new Intent(getActivity(), DownlineReport.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Add bank details")) {
                    startActivity(new Intent(getActivity(), AddBankDetails.class));
                } else if (gridViewString1[i].equals("Add bank")) {
                    startActivity(new Intent(getActivity(), AddBank.class));
                } else if (gridViewString1[i].equals("Bank list")) {
                    Intent intent = new Intent(getActivity(), BankList.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString1[i].equals("Bank details list")) {
                    Intent intent = new Intent(getActivity(), BankDetalisList.class);
                    startActivityForResult(intent, 2000);
                }
                else if (gridViewString1[i].equals("User Payment Request")) {
                    Intent intent = new Intent(getActivity(), UserPaymentRequest.class);
                    startActivityForResult(intent, 2000);
                }else {
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }

    /**
     * Requests getusertype.aspx with the stored username and password and gettype=api, and stores
     * the raw response under "APIData" without parsing it; onError does nothing, so a failure
     * leaves any earlier value in place.
     */
    private void getAPI(){
        try{
            // URLEncoder.encode rejects a null value, so if Username or Password is absent the
            // exception is caught below and no request is sent.
            String FEED_URL = clsVariables.DomailUrl(getContext()) + "getusertype.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&gettype=api";
            WebService webService = new WebService(getActivity(), FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    SharedPreferences.Editor editor = SharedPrefs.edit();
                    // commit writes the string to storage before returning.
                    editor.putString("APIData", output).commit();
                }
                @Override
                public void onError() {

                }
            });
            webService.execute();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Re-posts the login request to refresh account data; parseResult stores the response, and the
     * views are then updated from the stored preferences rather than from the response directly.
     */
    private void refreshData() {
        try {
            // Swaps the refresh icon for a progress indicator until a callback path swaps them
            // back.
            imgRefresh.setVisibility(View.GONE);
            refreshProgress.setVisibility(View.VISIBLE);
            // The device's ANDROID_ID is sent as SerialNo, SerialNoUpdate is sent as the text
            // false, and clsVariables.Domain is appended as domain.
            String FEED_URL = clsVariables.DomailUrl(getContext()) + "login.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&SerialNo=" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) +
                    "&SerialNoUpdate=" + false + "&domain=" + clsVariables.Domain;

            WebService webService = new WebService(getActivity(), FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    // parseResult returns 1 when it stored the login data or launched the OTP
                    // screen, and 0 otherwise.
                    int status = parseResult(output);
                    // Reading color after parseResult has cleared the preferences would also hand
                    // null to Color.parseColor below, which throws.
                    if (!SharedPrefs.contains("color")) {
                        return; // signed out by parseResult: Login is on its way
                    }
                    if (status == 1) {
                        swipeToRefresh.setRefreshing(false);
                        tvName.setText(SharedPrefs.getString("Name", null));
                        tvSubtitle.setText(SharedPrefs.getString("Email", null));
                        tvNews.setTextColor(Color.parseColor(SharedPrefs.getString("color", null)));
                        tvNews.setText(SharedPrefs.getString("news", null));
                        tvUsername.setText(SharedPrefs.getString("Name", null));
                        // Balances are shown as stored with a rupee prefix, e.g. a stored "250.00"
                        // becomes "₹ 250.00".
                        balance.setText("₹ " + SharedPrefs.getString("Balance", null));
                        dmr.setText("₹ " + SharedPrefs.getString("Balance2", null));
                        tvNews.setSelected(true);
                        imgRefresh.setVisibility(View.VISIBLE);
                        refreshProgress.setVisibility(View.GONE);
                    } else {
                        // Reached when the response had no data element, could not be parsed, or
                        // lacked a required tag.
                        Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                        imgRefresh.setVisibility(View.VISIBLE);
                        refreshProgress.setVisibility(View.GONE);
                        swipeToRefresh.setRefreshing(false);
                    }

                }

                @Override
                public void onError() {
                    swipeToRefresh.setRefreshing(false);
                    imgRefresh.setVisibility(View.VISIBLE);
                    refreshProgress.setVisibility(View.GONE);
                }
            });
            webService.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the login XML and acts on the first data element. A Success status either hands off
     * to the OTP screen or stores every field in preferences and reloads the slider, returning 1;
     * any other status signs the user out. Parse errors and missing tags are caught and give 0.
     */
    private int parseResult(String result) {

        try {
            // These locals shadow the fields of the same names, so parsing leaves those fields at
            // their initial empty strings; the values reach other code only through
            // SharedPreferences.
            String strstatus, strmessage, strbalance, strbalance2, strusertype, email, strname, fail, success, pending, refund, color, news;
            String whatsapp, enablegateway;
            String otp, maxapi, minapi, mindist, maxdist, MaxReseller, MinReseller, EnableGateway2,minsd,maxsd,maxret,minret,minuser,maxuser,PINStatus;

            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // getBytes uses the platform default charset to turn the response back into bytes
                // for the parser.
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

                // normalize merges adjacent text nodes, so getValue's first-child read returns an
                // element's whole text.
                doc.getDocumentElement().normalize();
                // Only the first data element is read; with none, the method falls through to
                // return 0 without touching preferences.
                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0) {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element)firstPersonNode;
                    strstatus = getValue("status", firstPersonElement);
                    strmessage = getValue("message", firstPersonElement);
                    // Status must equal "Success" exactly; any other value, including a change of
                    // case, takes the sign-out branch below.
                    if (strstatus.equals("Success")) {

                        // askotp must be present: getValue throws if the tag is missing, and the
                        // catch turns that into a 0 result.
                        String askotp = getValue("askotp", firstPersonElement);
                        if(askotp.equals("yes")) {
                            otp = getValue("otp", firstPersonElement);
                            // The OTP screen gets the expected code, the full response bytes and
                            // the stored credentials, then the host activity is finished;
                            // returning 1 keeps refreshData's callback from showing an error
                            // toast.
                            Intent i = new Intent(getActivity(), OtpClass.class);
                            i.putExtra("otp", otp);
                            i.putExtra("responseMobile", result.getBytes());
                            i.putExtra("Remember", SharedPrefs.getString("Remember", null));
                            i.putExtra("Username", SharedPrefs.getString("Username", null));
                            i.putExtra("Password", SharedPrefs.getString("Password", null));
                            Toast.makeText(getActivity(), strmessage, Toast.LENGTH_SHORT).show();
                            startActivity(i);
                            getActivity().finish();
                            return 1;
                        }
                        {
                            strbalance = getValue("balance", firstPersonElement);
                            strbalance2 = getValue("balance2", firstPersonElement);
                            strusertype = getValue("usertype", firstPersonElement);
                            email = getValue("email", firstPersonElement);
                            strname = getValue("name", firstPersonElement);
                            // The tags f, s, p and r are stored under fail, success, pending and
                            // refund.
                            fail = getValue("f", firstPersonElement);
                            success = getValue("s", firstPersonElement);
                            pending = getValue("p", firstPersonElement);
                            refund = getValue("r", firstPersonElement);
                            color = getValue("color", firstPersonElement);
                            news = getValue("news", firstPersonElement);

                            // Every tag read here must exist; one missing tag throws before the
                            // editor is created, so nothing is written and 0 is returned.
                            minret = getValue("MinRet", firstPersonElement);
                            maxret = getValue("MaxRet", firstPersonElement);
                            mindist = getValue("MinDist", firstPersonElement);
                            maxdist = getValue("MaxDist", firstPersonElement);
                            minsd = getValue("MinSd", firstPersonElement);
                            maxsd = getValue("MaxSd", firstPersonElement);
                            minapi = getValue("MinAPIUser", firstPersonElement);
                            maxapi = getValue("MaxAPIUser", firstPersonElement);
                            minuser = getValue("MinUser", firstPersonElement);
                            maxuser = getValue("MaxUser", firstPersonElement);
                            MinReseller = getValue("MinReseller", firstPersonElement);
                            MaxReseller = getValue("MaxReseller", firstPersonElement);
                            enablegateway = getValue("EnableGateway", firstPersonElement);
                            whatsapp = getValue("whatsapp", firstPersonElement);
                            PINStatus = getValue("PINStatus", firstPersonElement);
                            EnableGateway2 = getValue("EnableGateway2", firstPersonElement);
                            // All values go into one editor and are written together by commit;
                            // the raw response is also kept under "images".
                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            try {
                                editor.putString("fail", fail);
                                editor.putString("success", success);
                                editor.putString("pending", pending);
                                editor.putString("refund", refund);
                                editor.putString("color", color);
                                editor.putString("news", news);
                                editor.putString("images", result);
                                editor.putString("EnableGateway", enablegateway);
                                editor.putString("MinReseller", MinReseller);
                                editor.putString("MaxReseller", MaxReseller);
                                editor.putString("EnableGateway2", EnableGateway2);
                                editor.putString("Balance", strbalance);
                                editor.putString("Balance2", strbalance2);
                                editor.putString("Name", strname);
                                editor.putString("Email", email);
                                // The Usertype written here is what onCreateView uses to choose
                                // grid tiles the next time the view is created.
                                editor.putString("Usertype", strusertype);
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
                                editor.putString("whatsapp", whatsapp);
                                // PINStatus is stored under the key "pinsecurity", not under its
                                // tag name.
                                editor.putString("pinsecurity", PINStatus);
                                editor.commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }

                            // The WhatsApp button is shown only when a non-empty number is stored.
                            if(SharedPrefs.getString("whatsapp", null)!=null && !SharedPrefs.getString("whatsapp", null).equals("")) {
                                imgWhatsapp.setVisibility(View.VISIBLE);
                            }
                            else {
                                imgWhatsapp.setVisibility(View.GONE);
                            }
                            // The response is parsed a second time with XMLParser to read slider
                            // entries, separately from the data element handled above.
                            XMLParser parser = new XMLParser();
                            Document doc2 = parser.getDomElement(result); // getting DOM element

                            // Each slider element adds its sliderimage text as one URL: two slider
                            // nodes give urls of length 2 and two SliderItems, while zero nodes
                            // give an empty list for the adapter.
                            NodeList nl = doc2.getElementsByTagName("slider");
                            // looping through all slider nodes
                            slidercount = nl.getLength();
                            urls = new String[slidercount];
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                String image = parser.getValue(e, "sliderimage");
                                urls[i] = image;
                            }

                            List<SliderItem> sliderItemList = new ArrayList<>();
                            for (int i = 0; i < slidercount; i++) {
                                SliderItem sliderItem = new SliderItem();
                                sliderItem.setImageUrl(urls[i]);
                                sliderItemList.add(sliderItem);
                            }
                            sliderAdapter.setItems(sliderItemList);
                            return 1;

                        }
                    } else {
                        // Any non-Success status clears the whole "MyPrefs" store, stored
                        // credentials included, and opens Login; the method then falls through to
                        // return 0.
                        getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();

                        Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivityForResult(intent, 2000);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on every path that neither stored the data nor launched the OTP screen.
        return 0;
    }

    /**
     * Shows a dialog with two choices, creating a commission package or setting commission; each
     * choice starts its activity and dismisses the dialog, while the close button only dismisses
     * it.
     */
    private void showCustomDialogCommSetting() {

        // The content view is passed as the parent only so the inflated layout gets layout params;
        // attachToRoot is false.
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.comm_setting_dialog, viewGroup, false);
        LinearLayout ll_Create_Package = dialogView.findViewById(R.id.ll_Create_Package);
        LinearLayout ll_Set_Commission = dialogView.findViewById(R.id.ll_Set_Commission);
        ImageButton dialog_close = dialogView.findViewById(R.id.dialog_close);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NewDialog);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        // Declared final so the listeners below can dismiss it; this local shadows the alertDialog
        // field, which this method does not set.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        ll_Create_Package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityCreateCommPackage.class));
                alertDialog.dismiss();
            }
        });


        ll_Set_Commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Administrator accounts get ActivitySetCommAdmin and every other Usertype gets
                // ActivitySetComm; Usertype must be stored, since its null default is
                // dereferenced.
                if(SharedPrefs.getString("Usertype", null).equals("Administrator")) {
                    startActivity(new Intent(getActivity(), ActivitySetCommAdmin.class));
                }
                else {
                    startActivity(new Intent(getActivity(), ActivitySetComm.class));
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Returns the text of the first descendant element named tag by reading its first child node's
     * value: an element holding 120 as its text gives "120", and an empty element gives "" because
     * it has no child. If no such element exists, item(0) is null and the call throws
     * NullPointerException, which the caller's catch blocks handle.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String s = "";
        if (node != null)
            s = nodeList.item(0).getNodeValue();
        return s;
    }

    /**
     * Shows a cancelable KYC prompt whose positive button dismisses it and opens MyKYC, while the
     * later button only dismisses it. The dialog is kept in alertDialogKyc so both listeners can
     * reach it.
     */
    private void showCustomDialogKyc() {

        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created

        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_kyc_dialog, viewGroup, false);
        Button button_positive = dialogView.findViewById(R.id.button_positive);
        TextView button_later = dialogView.findViewById(R.id.button_later);


        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NewDialog);
        builder.setCancelable(true);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        alertDialogKyc = builder.create();
        alertDialogKyc.show();

        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogKyc.dismiss();

                Intent intent = new Intent(getActivity(), MyKYC.class);
                startActivity(intent);
            }
        });

        button_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogKyc.dismiss();
            }
        });
    }
}
