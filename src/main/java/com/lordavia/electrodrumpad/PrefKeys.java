/*
 * Holds the string keys used for stored preferences. The fields are static but not final.
 */
package com.lordavia.electrodrumpad;

public class PrefKeys {
    public static String preDefaultKey = "PRE_DEFAULT";

    public static String isCommentedKey = "KEY_IS_COMMENTED";
    public static String remainNoCommentCountKey = "KEY_REMAIN_NO_COMMENT_COUNT";

    public static String showPageSwitchAdKey = "KEY_SHOW_PAGE_SWITCH_AD";
}
