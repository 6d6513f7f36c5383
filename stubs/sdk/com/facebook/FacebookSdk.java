// Stand-in for the Facebook SDK entry point (not served by any registry here); does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
