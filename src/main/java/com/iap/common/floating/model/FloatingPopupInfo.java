package com.iap.common.floating.model;

/**
 * One configured popup, parsed by PurchaseParser.parsePopups.
 */
public final class FloatingPopupInfo {
    public String popUpId;
    /** 1 image in the centre, 2 toast at the top, 3 web page */
    public int showType;
    public String popupUrl;
    /** 1 opens jumpUrl in WebActivity, 2 sends it as a VIEW intent */
    public int jumpType;
    public String jumpUrl;
    public String landscapeImage;
    public String portraitImage;
    public String toastImage;
    /** milliseconds */
    public long delay;
    /** milliseconds; 0 stays until closed */
    public long dismissTime;
    /** 1 once only, 2 once per day, 3 once per setup */
    public int frequencyType;
}
