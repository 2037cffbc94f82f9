/*
 * Holds the single shared FloatingState, created when this class loads.
 */
package com.iap.common.model;

public abstract class FloatingStateHolder {
    public static final FloatingState instance = new FloatingState();
}
