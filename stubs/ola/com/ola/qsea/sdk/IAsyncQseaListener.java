/*
 * Stand-in for the Qimei ("Qsea") device-id SDK, which no registry serves: the id callback.
 */
package com.ola.qsea.sdk;

public interface IAsyncQseaListener {
    /** qsea is null when the SDK was not initialised. */
    void onQseaDispatch(Qsea qsea);
}
