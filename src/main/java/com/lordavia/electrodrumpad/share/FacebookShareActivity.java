package com.lordavia.electrodrumpad.share;

import android.support.v4.app.i;

/**
 * facebook分享
 */

public class FacebookShareActivity extends i {
}
