// Stand-in for the Downjoy SDK's helpers.
package com.downjoy.util;

import android.content.Context;
import android.widget.Toast;
import com.downjoy.Downjoy;

public class Util {
    public static void alert(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The logged-in user's member id, or null when nobody is logged in. */
    public static String getUserTO(Context context) {
        return Downjoy.memberId();
    }
}
