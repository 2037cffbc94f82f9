/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): the answer channel of a net adapter.
 */
package com.tencent.beacon.base.net.call;

import com.tencent.beacon.base.net.d_2;

public interface Callback<T> {
    void onResponse(T response);

    void onFailure(d_2 failure);
}
