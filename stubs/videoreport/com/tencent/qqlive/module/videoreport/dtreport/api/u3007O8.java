/*
 * Stand-in for the report SDK's parameter-provider interface (its core is outside code), under the
 * name and with the members its implementer (DatongReporter) overrides. The stand-in core holds
 * the provider and calls none of these.
 */
package com.tencent.qqlive.module.videoreport.dtreport.api;

import java.util.Map;

public interface u3007O8 {
    void O8〇oO8〇88(String eventName, Map<String, Object> params);

    void O8〇oO8〇88(Map<String, Object> params);

    String O8〇oO8〇88();

    String o0o8〇();

    void OO〇8();

    void Oo();

    void Oo0();

    void O〇80Oo0O();

    void O〇o8ooOo〇();

    void O〇〇〇o();

    void getGuid();

    void oo0〇OO〇O8();

    void 〇00oOOo();

    void 〇8〇0();

    void 〇O();

    void 〇O8();

    void 〇O8O00oo〇();

    void 〇Ooo();

    void 〇Ooo(Map<String, Object> params);

    void 〇o0〇o0();

    void 〇oO();

    void 〇o〇0O〇0O();

    void 〇〇();
}
