package com.lordavia.ad.service.facebookad;

import com.lordavia.ad.base.BaseAdService;

public class AdService implements BaseAdService {

    /**
     * Static, so the preload flag is shared by every AdService and read directly by
     * NativeAdService.
     */
    public static boolean IsPrestrain;

    @Override
    public boolean isPrestrain() {
        return IsPrestrain;
    }

    public void setPrestrain(boolean Prestrain) {
        IsPrestrain = Prestrain;
    }

}
