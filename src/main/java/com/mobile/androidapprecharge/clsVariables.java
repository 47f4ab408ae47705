package com.mobile.androidapprecharge;

import android.content.Context;

public class clsVariables {
    // Sent with every sign-in as "&domain=": the domain that this app belongs to
    public static String Domain = "localhost";

    // The backend's base URL, ending in "/"
    public static String DomailUrl(Context context) {
        // Read from resources on every call, so it always follows server_url.
        return context.getString(R.string.server_url);
    }
}
