package com.lordavia.electrodrumpad.activitys;

import android.app.Activity;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Screens that tests build, destroyed after each test so none stays registered for later broadcasts. */
final class Screens {
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    static <T extends Activity> ActivityController<T> kept(ActivityController<T> controller) {
        launched.add(controller);
        return controller;
    }

    static void destroyAll() {
        for (ActivityController<?> controller : launched) controller.destroy();
        launched.clear();
    }
}
