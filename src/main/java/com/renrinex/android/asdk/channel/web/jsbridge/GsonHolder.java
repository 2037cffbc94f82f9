package com.renrinex.android.asdk.channel.web.jsbridge;

import com.google.gson.Gson;

public final class GsonHolder {

    /**
     * Holds nothing until a caller assigns it, so readers get null before that.
     */
    public static Gson gson;

}
