/*
 * Stand-in for the Beacon SDK (com.tencent.beacon): realtime events are sent at once, normal ones
 * in batches.
 */
package com.tencent.beacon.event.open;

public enum EventType {
    NORMAL,
    REALTIME
}
