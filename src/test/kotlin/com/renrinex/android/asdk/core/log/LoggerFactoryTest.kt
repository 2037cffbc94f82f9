/*
 * Checks that one logged line reaches both the callback set by setLoggedCallBack and the single
 * file under SAVE_FILE_PATH, once initLogFactory has set the factory up.
 */
package com.renrinex.android.asdk.core.log

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoggerFactoryTest {

    @Test
    fun lineReachesLogFileAndCallback() {
        val lines = mutableListOf<String>()
        LoggerFactory.initLogFactory(RuntimeEnvironment.getApplication())
        LoggerFactory.setLoggedCallBack { lines.add(it) }

        // The two {} take o1 and 3, and the trailing exception is expected in the same line by
        // class name and message.
        LoggerFactory.getLogger("TestLog").info("order {} paid {}", "o1", 3, IllegalStateException("boom"))

        assertEquals(1, lines.size)
        assertTrue(lines[0], lines[0].contains("I/TestLog: order o1 paid 3"))
        assertTrue(lines[0].contains("IllegalStateException: boom"))
        val text = File(LoggerFactory.SAVE_FILE_PATH).listFiles()!!.single().readText()
        assertTrue(text.contains("order o1 paid 3"))
    }
}
