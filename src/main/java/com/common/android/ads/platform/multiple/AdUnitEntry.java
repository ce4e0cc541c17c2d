/*
 * Parses a configured ad unit string made of a vendor prefix followed by an id, such as "DFP-abc",
 * into a vendor code and the bare id, using the prefixes and codes in AdVendor. The String
 * constructor runs matchVendor and paraseForAdID on the same input. An entry with an unknown
 * prefix, or an empty or null one, therefore ends with vendor -1 and a null id. The static helpers
 * do the same prefix mapping without an instance, and also map a code back to its prefix.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

public class AdUnitEntry
{
    /**
     * Stays -1 until a recognised prefix is parsed or setVendor is called; -1 also marks an
     * unknown vendor.
     */
    private int vendor = -1;
    private String adUnitId = null;
    /**
     * Neither constructor sets this, so it stays -1 until setIndex is called.
     */
    private int index = -1;

    public AdUnitEntry()
    {

    }

    public AdUnitEntry(String entry)
    {
        this.vendor = matchVendor(entry);
        this.adUnitId = paraseForAdID(entry);
    }

    /**
     * Prefixes are checked in turn, but none is a prefix of another ("FAN-" does not begin
     * "FAN_NATIVE-"), so the order cannot change the result.
     */
    protected int matchVendor(String entry)
    {
        if (!TextUtils.isEmpty(entry))
        {
            if (entry.startsWith(AdVendor.DFP))
            {
                return AdVendor.AD_VENDOR_DFP;
            } else if (entry.startsWith(AdVendor.FAN))
            {
                return AdVendor.AD_VENDOR_FAN;
            } else if (entry.startsWith(AdVendor.FAN_NATIVE))
            {
                return AdVendor.AD_VENDOR_FAN_NATIVE;
            } else if (entry.startsWith(AdVendor.ADCOLONY))
            {
                return AdVendor.AD_VENDOR_ADCOLONY;
            }
        }

        return -1;
    }

    /**
     * Strips the matched prefix; for example "FAN-123" gives "123" and "DFP-" gives an empty id.
     * Empty, null or unrecognised input gives null.
     */
    protected String paraseForAdID(String originalAdUnitId)
    {
        if (!TextUtils.isEmpty(originalAdUnitId))
        {
            if (originalAdUnitId.startsWith(AdVendor.DFP))
            {
                return originalAdUnitId.substring(AdVendor.DFP.length());
            } else if (originalAdUnitId.startsWith(AdVendor.FAN))
            {
                return originalAdUnitId.substring(AdVendor.FAN.length());
            } else if (originalAdUnitId.startsWith(AdVendor.FAN_NATIVE))
            {
                return originalAdUnitId.substring(AdVendor.FAN_NATIVE.length());
            } else if (originalAdUnitId.startsWith(AdVendor.ADCOLONY))
            {
                return originalAdUnitId.substring(AdVendor.ADCOLONY.length());
            }
        }

        return null;
    }

    /**
     * App ids use the same prefix stripping as ad ids.
     */
    protected String paraseForAppID(String originalAdUnitId)
    {
        return paraseForAdID(originalAdUnitId);
    }

    public int getVendor()
    {
        return vendor;
    }

    public void setVendor(int vendor)
    {
        this.vendor = vendor;
    }

    /**
     * Protected, but still reachable from MkMultipleBanners and other classes in this package.
     */
    protected String getAdUnitId()
    {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * Static counterpart of matchVendor for callers without an entry. It tests the prefixes in a
     * different order, but gives the same results because the prefixes are disjoint.
     */
    public static int paraseVendorCode(String originalAdUnitId)
    {
        if (!TextUtils.isEmpty(originalAdUnitId))
        {
            if (originalAdUnitId.startsWith(AdVendor.DFP))
            {
                return AdVendor.AD_VENDOR_DFP;
            } else if (originalAdUnitId.startsWith(AdVendor.FAN))
            {
                return AdVendor.AD_VENDOR_FAN;
            } else if (originalAdUnitId.startsWith(AdVendor.ADCOLONY))
            {
                return AdVendor.AD_VENDOR_ADCOLONY;
            } else if (originalAdUnitId.startsWith(AdVendor.FAN_NATIVE))
            {
                return AdVendor.AD_VENDOR_FAN_NATIVE;
            }
        }
        return -1;
    }

    /**
     * Inverse of the vendor codes; for example 2 gives "FAN-". Unknown codes, including -1, give
     * an empty string.
     */
    public static String getVendorKey(int vendor)
    {
        switch (vendor)
        {
            case AdVendor.AD_VENDOR_DFP:
                return AdVendor.DFP;
            case AdVendor.AD_VENDOR_FAN:
                return AdVendor.FAN;
            case AdVendor.AD_VENDOR_ADCOLONY:
                return AdVendor.ADCOLONY;
            case AdVendor.AD_VENDOR_FAN_NATIVE:
                return AdVendor.FAN_NATIVE;
            default:
                return "";
        }
    }
}
