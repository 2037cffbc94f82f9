/*
 * Stand-in for the Qimei ("Qsea") device-id SDK: one app key's instance.
 */
package com.ola.qsea.sdk;

import android.content.Context;

public interface IQseaSDK {
    QseaStrategy getStrategy();

    IQseaSDK setLogAble(boolean logAble);

    IQseaSDK setChannelID(String channelId);

    void init(Context context);

    void getQsea(IAsyncQseaListener listener);

    /** Null before init. */
    String getToken();
}
