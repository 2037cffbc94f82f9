/*
 * Stand-in for the report SDK's start mode (its core is outside code): the one mode the SDK uses.
 */
package com.tencent.qqlive.module.videoreport.constants;

public enum InitMode {
    INIT_ALL
}
