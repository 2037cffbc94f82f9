/*
 * Stand-in for the Qimei ("Qsea") device-id SDK: which device facts the id may be built from.
 * The stand-in only uses the Android id (when enabled) and an install id of its own.
 */
package com.ola.qsea.sdk;

public final class QseaStrategy {
    boolean androidId = true;

    public QseaStrategy enableIMEI(boolean enable) { return this; }

    public QseaStrategy enableIMSI(boolean enable) { return this; }

    public QseaStrategy enableAndroidId(boolean enable) { androidId = enable; return this; }

    public QseaStrategy enableMAC(boolean enable) { return this; }

    public QseaStrategy enableCid(boolean enable) { return this; }

    public QseaStrategy enableProcessInfo(boolean enable) { return this; }

    public QseaStrategy enableAudit(boolean enable) { return this; }
}
