/*
 * Turns a locale into its BCP 47 language tag, such as "en-US" for Locale.US.
 */
package com.renrinex.android.asdk.core.manager;

import java.util.Locale;

public final class LocaleTags {

    public static String toTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
