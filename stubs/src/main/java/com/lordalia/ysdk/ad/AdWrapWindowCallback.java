// Stand-in for the host SDK's ad window hook: holds the Activity of the ad window on screen (null when none).
package com.lordalia.ysdk.ad;

import android.app.Activity;

public class AdWrapWindowCallback {
    public static Activity mActivity;
}
