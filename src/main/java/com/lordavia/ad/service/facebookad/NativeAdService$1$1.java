package com.lordavia.ad.service.facebookad;

/**
 * Runnable that passes parent.ad back to startLoad on the owning service.
 */
class NativeAdService$1$1
        implements Runnable
{
    final NativeAdService$1 parent;

    NativeAdService$1$1(NativeAdService$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        parent.service.startLoad(parent.ad);
    }
}
