/*
 * Maps event codes to fixed texts. Codes 26 to 30 each have their own text, and any other code
 * gets a generic text.
 */
package com.iap.common.util;

/**
 * Texts of the cashier_process events.
 */
public abstract class ErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 26:
                return "acknowledge purchase success";
            case 27:
                return "acknowledge purchase fail";
            case 28:
                return "consume purchase success";
            case 29:
                return "consume purchase fail";
            case 30:
                return "billing service connected";
            default:
                // For example, code 5 gives "event 5".
                return "event " + code;
        }
    }
}
