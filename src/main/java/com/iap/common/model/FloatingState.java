/*
 * Plain mutable set of string fields describing the floating overlay's state.
 */
package com.iap.common.model;

public final class FloatingState {
    public String packageName;
    public String shown;
    public String token;
    public String title;
    public String floatInfo;
    public String tag;
}
