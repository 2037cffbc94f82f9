/*
 * Robolectric tests for NativeBridge. They require the native module to load and fake the device
 * facts the assertions expect back: a SIM table provider, data-directory storage stats, screen
 * metrics and a phone account. Numbered queries are then compared with values derived from those
 * fakes. A second test checks a file digest string. A third runs init with a SecurityHub listener
 * attached and captures what it reports.
 */
package com.dallevex.security.hydeviceid

import android.Manifest
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import backend.Backend
import com.dallevex.security.SecurityHub
import com.dallevex.security.SecurityListener
import com.dallevex.security.unifyid.DeviceInfo.PhoneInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.json.JSONObject
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NativeBridgeTest {
    /** The telephony provider's SIM table as a dual-SIM phone has it. */
    class SimProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores every query argument and returns the same two rows. The joined string checked
         * later is built from their icc_id and display_name columns, in row order.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "sim_id", "icc_id", "display_name")).apply {
                addRow(arrayOf(1, 0, "8986001", "one"))
                addRow(arrayOf(2, 1, "8986002", "two"))
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun factsComeFromTheDevice() {
        assertTrue(NativeBridge.nativeModuleLoaded)
        // Registered under the telephony authority, so content queries to that authority reach
        // SimProvider.
        Robolectric.setupContentProvider(SimProvider::class.java, "telephony")
        // Replaced with a fresh cache so values cached by an earlier run are not reused here.
        PhoneInfo.cache = PhoneInfo.PhoneInfoCache()
        // The data directory gets 1000 total, 300 free and 200 available blocks. The checks below
        // expect 1000 * 4 and 200 * 4, so the free count appears in no assertion.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200)
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics

        assertEquals("W:${metrics.widthPixels}; H:${metrics.heightPixels}", NativeBridge.b(12))
        assertEquals(metrics.widthPixels.toLong(), NativeBridge.c(22))
        assertEquals(2L, NativeBridge.c(20))
        assertEquals("8986001,one,8986002,two", NativeBridge.b(19))
        assertEquals(1000L * 4, NativeBridge.c(4))
        assertEquals(200L * 4, NativeBridge.c(5))
        assertEquals(-2L, NativeBridge.c(9999))

        // a SIM account with a label only, no address or short description
        val app = RuntimeEnvironment.getApplication()
        // Granted first, because reading phone accounts is guarded by READ_PHONE_STATE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        app.getSystemService(TelecomManager::class.java).registerPhoneAccount(
            PhoneAccount.builder(PhoneAccountHandle(ComponentName("com.android.phone", "Sim"), "1"), "SIM 1").setIsEnabled(true).build())
        // Only the label of the first entry in the phoneAccount array is checked.
        assertEquals("SIM 1", JSONObject(NativeBridge.b(300)).getJSONArray("phoneAccount").getJSONObject(0).getString("label"))
    }

    @Test
    fun md5KeepsLeadingZeros() {
        // Fixed content keeps the expected value constant. That value starts with 00, so output
        // that lost leading zero digits would be 30 characters and fail.
        val file = File.createTempFile("md5", ".txt").apply { writeText("fingerprint-236") }
        assertEquals("00f25edaba7c73539059eb52c639f393", NativeBridge.g(file.path))
        // A path in the same directory to a file that does not exist must give an empty string
        // rather than throw.
        assertEquals("", NativeBridge.g(File(file.parent, "missing").path))
    }

    @Test
    fun fingerprintReportBringsBackTheDeviceId() {
        Backend.shared()
        val messages = mutableListOf<String>()
        val listener = SecurityListener { messages.add(it) }
        SecurityHub.getInstance().listeners.add(listener)
        // The listener is removed in finally so it stops collecting messages even if init throws.
        try {
            NativeBridge.init()
        } finally {
            SecurityHub.getInstance().listeners.remove(listener)
        }
        val sdid = NativeBridge.getSDIDNative()
        // The id must be 32 characters long and appear in the captured message. single() also
        // fails the test if init produced no message or more than one.
        assertEquals(32, sdid.length)
        assertTrue(messages.single(), messages.single().contains(sdid))
        // The second id must be exactly 32 lowercase hex digits.
        assertTrue(NativeBridge.getCDIDNative().matches(Regex("[0-9a-f]{32}")))
    }
}
