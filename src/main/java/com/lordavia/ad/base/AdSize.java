package com.lordavia.ad.base;

public interface AdSize {

    enum AdSizeType {
        BANNER;

        /**
         * BannerAdView ignores the size type, so nothing keeps the size.
         */
        public void setWidth(int width) {
        }

        public void setHeight(int height) {
        }
    }
}
