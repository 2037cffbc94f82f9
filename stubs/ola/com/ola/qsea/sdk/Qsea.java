/*
 * Stand-in for the Qimei ("Qsea") device-id SDK: the two forms of one device id.
 */
package com.ola.qsea.sdk;

public final class Qsea {
    private final String qsea16;
    private final String qsea36;

    public Qsea(String qsea16, String qsea36) {
        this.qsea16 = qsea16;
        this.qsea36 = qsea36;
    }

    public String getQsea16() { return qsea16; }

    public String getQsea36() { return qsea36; }
}
