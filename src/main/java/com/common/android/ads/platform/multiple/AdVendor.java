/*
 * Holds the vendor codes and their matching string prefixes, which AdUnitEntry uses to split
 * configured ad unit entries.
 */
package com.common.android.ads.platform.multiple;

public class AdVendor
{
    /**
     * Each code pairs with the prefix of the same vendor below.
     */
    public static final int AD_VENDOR_DFP = 0x1;
    public static final int AD_VENDOR_FAN = 0x2;
    public static final int AD_VENDOR_ADCOLONY = 0x3;
    public static final int AD_VENDOR_FAN_NATIVE = 0x4;
    public static final String DFP = "DFP-";
    public static final String FAN = "FAN-";
    public static final String FAN_NATIVE = "FAN_NATIVE-";
    public static final String ADCOLONY = "ADCOLONY-";
}
