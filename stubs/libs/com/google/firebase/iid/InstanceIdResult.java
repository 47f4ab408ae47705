// Stand-in for Firebase, whose real service needs Google's servers and Play services, which no machine here has.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
