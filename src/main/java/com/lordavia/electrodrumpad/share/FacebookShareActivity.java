package com.lordavia.electrodrumpad.share;

import android.support.v4.app.FragmentActivity;

/**
 * facebook分享
 */

public class FacebookShareActivity extends FragmentActivity {
}
