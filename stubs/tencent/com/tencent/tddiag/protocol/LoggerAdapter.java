/*
 * Stand-in for the TDDiag diagnostic SDK, which no registry serves: how it reaches the app's log.
 */
package com.tencent.tddiag.protocol;

import java.io.File;
import java.util.List;

public interface LoggerAdapter {
    List<File> getLogFiles(long startTime, long endTime);

    void setColorLevel(int level);

    void printDiagnoseLog(String tag, String msg, Throwable e);

    void flushLog();
}
