/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): a plain HTTP request (the stand-in sends none).
 */
package com.tencent.beacon.base.net.call;

public final class e_2 {
}
