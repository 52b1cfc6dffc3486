package com.ohio;

import android.content.Context;

/**
 * Stand-in for an outside package (com.ohio) that no registry serves. MainActivity calls it at
 * start; it does nothing.
 */
public class Bootstrap {
    public static void start(Context context) {
    }
}
