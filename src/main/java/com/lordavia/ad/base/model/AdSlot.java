package com.lordavia.ad.base.model;

/**
 * A place in the app that shows a native ad. The app maps each slot onto its placement.
 */
public class AdSlot {
}
