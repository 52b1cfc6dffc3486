/*
 * Defines the purchasable features as enum constants. Each constant pairs a function id, the
 * preference key that records whether it was bought, and a display title.
 */
package com.lordavia.electrodrumpad;

import com.drumpad.launcherpad.djpad.R;
import com.lordavia.electrodrumpad.application.ElectronicMusicPadsApp;

public class BuyFunctions {
    public enum BuyFunction {
        /**
         * Both titles are read from string resources once, when the enum class is first loaded.
         * The application context must already exist at that point.
         */
        REMOVE_AD("function_application_remove_ad", "KEY_IS_BUY_REMOVE_AD", ElectronicMusicPadsApp.getAppContext().getResources().getString(R.string.remove_ad_forever)),
        REMOVE_LOGO("function_application_remove_logo", "KEY_IS_BUY_REMOVE_LOGO", ElectronicMusicPadsApp.getAppContext().getResources().getString(R.string.remove_logo));

        private String functionId, prefKey, title;

        private BuyFunction(String functionId, String prefKey, String title) {
            this.functionId = functionId;
            this.prefKey = prefKey;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public String getFunctionId() {
            return functionId;
        }

        public String getPrefKey() {
            return prefKey;
        }
    }
}
