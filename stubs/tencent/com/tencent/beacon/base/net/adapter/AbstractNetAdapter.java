/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): the transport an app plugs into BeaconConfig.
 */
package com.tencent.beacon.base.net.adapter;

import com.tencent.beacon.base.net.BResponse;
import com.tencent.beacon.base.net.call.Callback;
import com.tencent.beacon.base.net.call.JceRequestEntity;
import com.tencent.beacon.base.net.call.e_2;

public abstract class AbstractNetAdapter {
    public abstract void request(e_2 entity, Callback<BResponse> callback);

    public abstract void request(JceRequestEntity entity, Callback<byte[]> callback);
}
