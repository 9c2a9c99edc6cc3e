// Stand-in for Google Play services' push token request (not served here): there is no push
// service, so no token comes.
package com.google.android.gms.iid;

import android.content.Context;

public class TokenRequest {
    public static String request(Context context, String senderId) {
        return null;
    }
}
