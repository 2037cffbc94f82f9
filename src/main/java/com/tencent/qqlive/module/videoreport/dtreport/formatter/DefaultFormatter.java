/*
 * Adds no members of its own. Configuration creates one when the builder gives no formatter.
 */
package com.tencent.qqlive.module.videoreport.dtreport.formatter;

import com.tencent.qqlive.module.videoreport.utils.Formatter;

public final class DefaultFormatter implements Formatter {
}
