package com.renrinex.android.asdk.core.utils

import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object ExampleAppDetector {

    @JvmStatic
    fun isExampleApp(): Boolean {
        val tag = try {
            // The process's cmdline file starts with its process name, padded with NUL bytes that
            // trimming every char <= ' ' removes.
            File("/proc/" + Process.myPid() + "/cmdline").let {
                val buffer = BufferedReader(FileReader(it))
                buffer.readLine()
                    .trim { it <= ' ' }.also {
                        buffer.close()
                    }
            }
        } catch (e: Exception) {
            // Any read failure, including a null first line, makes this return false.
            null
        } ?: return false
        // Only these exact names match, so a process name with an extra suffix does not.
        return tag == "com.renrinex.android.asdk.example" ||
                tag == "com.renrinex.android.asdk.unity.example" ||
                tag == "com.renrinex.android.asdk.example0514"
    }

}
