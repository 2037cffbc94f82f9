/*
 * Reads SIM, carrier, phone-account and DRM identifiers, each as a string that falls back to ""
 * when it can't be read. Most getters check READ_PHONE_STATE first. When a value can't be
 * obtained, they record a reason in the ReportConfig singleton under a per-field name (no
 * permission, null value, exception or unsupported) instead of throwing. getMultiCardInfo is the
 * only method with state: it fills the shared static cache on its first successful run and returns
 * that same object afterwards. getDrmDeviceId needs no permission and records nothing, and
 * getPhoneAccounts lets exceptions escape.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dallevex.security.hydeviceid.ReportConfig;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 手机硬件状态信息获取类
 */
public final class PhoneInfo {

    /**
     * simCount -2 means not yet queried, -1 means the provider returned no cursor, and 0 or more
     * is the number of rows read; multiCardInfo holds the joined "iccid,name" pairs.
     */
    public static final class PhoneInfoCache {
        public int simCount = -2;
        public String multiCardInfo = "";
    }

    /**
     * Shared and returned by reference from getMultiCardInfo, so every caller sees the same
     * object, including any change another caller makes to it.
     */
    public static PhoneInfoCache cache = new PhoneInfoCache();

    /**
     * ICCID（SIM卡序列号），需要权限 {@link Manifest.permission#READ_PHONE_STATE}
     * {@link TelephonyManager#getSimSerialNumber()} SDK≥29不可用
     *
     * @param context 上下文
     * @return ICCID
     */
    public static String getIccid(Context context) {
        // Each failure path records its own ReportConfig key under "iccid": noPermissionKey when the
        // permission is missing, unsupportedKey on SDK 29+, nullValueKey when the value is null, and
        // exceptionKey on any exception. The result is never null.
        String iccid = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (context.checkPermission(
                    Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                ReportConfig.getInstance().putKey("iccid", ReportConfig.noPermissionKey);
            } else {
                // Checked after the permission test, so a missing permission is reported as noPermissionKey
                // even on SDK 29+.
                if (Build.VERSION.SDK_INT >= 29) {
                    ReportConfig.getInstance().putKey("iccid", ReportConfig.unsupportedKey);
                    return "";
                }
                iccid = telephonyManager.getSimSerialNumber();
                if (iccid == null) {
                    iccid = "";
                    ReportConfig.getInstance().putKey("iccid", ReportConfig.nullValueKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            iccid = "";
            ReportConfig.getInstance().putKey("iccid", ReportConfig.exceptionKey);
        }
        return iccid;
    }

    /**
     * 获取电话号码
     *
     * @param context 上下文
     * @return Sim卡手机号码
     */
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (context.checkPermission(
                    Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                ReportConfig.getInstance().putKey("telephoneNumber", ReportConfig.noPermissionKey);
            } else {
                // Only null records nullValueKey under "telephoneNumber"; an empty string from
                // getLine1Number is returned without recording a key.
                phoneNumber = telephonyManager.getLine1Number();
                if (phoneNumber == null) {
                    phoneNumber = "";
                    ReportConfig.getInstance().putKey("telephoneNumber", ReportConfig.nullValueKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            phoneNumber = "";
            ReportConfig.getInstance().putKey("telephoneNumber", ReportConfig.exceptionKey);
        }
        return phoneNumber;
    }

    /**
     * 获取Sim卡语音邮件号码（用于语音信箱邮件呈现）
     *
     * @param context 上下文
     * @return 语音邮件号码
     */
    public static String getVoiceMailNumber(Context context) {
        String number;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission records noPermissionKey, a null number records nullValueKey, and an
            // exception records exceptionKey. The result is never null.
            if (context.checkPermission(
                    Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                ReportConfig.getInstance().putKey("voiceMailNumber", ReportConfig.noPermissionKey);
                number = "";
            } else {
                number = telephonyManager.getVoiceMailNumber();
                if (number == null) {
                    number = "";
                    ReportConfig.getInstance().putKey("voiceMailNumber", ReportConfig.nullValueKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            number = "";
            ReportConfig.getInstance().putKey("voiceMailNumber", ReportConfig.exceptionKey);
        }
        return number;
    }

    /**
     * 获取Sim卡网络运营商名称
     *
     * @param context 上下文
     * @return networkOperatorName
     */
    public static String getNetworkOperatorName(Context context) {
        String networkOperatorName;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (context.checkPermission(
                    Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                ReportConfig.getInstance().putKey("networkOperatorName", ReportConfig.noPermissionKey);
                networkOperatorName = "";
            } else {
                // As with the other getters, an empty name passes through unrecorded; only null
                // records nullValueKey.
                networkOperatorName = telephonyManager.getNetworkOperatorName();
                if (networkOperatorName == null) {
                    networkOperatorName = "";
                    ReportConfig.getInstance().putKey("networkOperatorName", ReportConfig.nullValueKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            networkOperatorName = "";
            ReportConfig.getInstance().putKey("networkOperatorName", ReportConfig.exceptionKey);
        }
        return networkOperatorName;
    }

    /**
     * 获取SIM数量及其信息
     *
     * @param context 上下文
     * @return SIM数量，以及按“ICCID,名称”逗号拼接的信息
     */
    public static PhoneInfoCache getMultiCardInfo(Context context) {
        // Any value other than -2 means an earlier call finished the query, so the cached object
        // is returned even if that run found no cursor (-1) or zero SIMs.
        if (cache.simCount != -2) {
            return cache;
        }
        try {
            StringBuilder strInfo = new StringBuilder();
            int simCount = -1;
            // Queries the telephony provider's SIM table directly; the "0=0" selection matches
            // every row, so every SIM record the provider holds is counted.
            Uri URI_TELEPHONY = Uri.parse("content://telephony/siminfo");
            Cursor cursor = context.getContentResolver().query(
                    URI_TELEPHONY, new String[]{"_id", "sim_id", "icc_id", "display_name"}, "0=0", new String[]{}, null);

            if (cursor != null) {
                simCount = 0;
                while (cursor.moveToNext()) {
                    simCount++;
                    String iccid = cursor.getString(cursor.getColumnIndex("icc_id"));
                    String simName = cursor.getString(cursor.getColumnIndex("display_name"));
                    int simPos = cursor.getInt(cursor.getColumnIndex("sim_id"));
                    int simId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Each row adds "iccid,name", with a comma between rows but none after the
                    // last: two rows give "ICC1,NameA,ICC2,NameB". A null column value is appended
                    // as the text "null".
                    strInfo.append(iccid);
                    strInfo.append(",");
                    strInfo.append(simName);
                    if (!cursor.isLast()) {
                        strInfo.append(",");
                    }
                }
                cursor.close();
            }
            // Reached only when no exception occurred; after an exception the cache keeps -2 and
            // "", so the next call runs the query again.
            cache.simCount = simCount;
            cache.multiCardInfo = strInfo.toString();

        } catch (Exception e) {
            // The failure is recorded only as a ReportConfig key; the stack trace is not printed.
            ReportConfig.getInstance().putKey("multiCardInfo", ReportConfig.exceptionKey);
            e.getStackTrace();
        }
        return cache;
    }

    public static String getPhoneAccounts(Context context) {
        // Without the permission this returns "" and records noPermissionKey. Unlike the other getters,
        // exceptions after this check are not caught and reach the caller.
        if (context.checkPermission(
                Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            ReportConfig.getInstance().putKey("phoneAccount", ReportConfig.noPermissionKey);
            return "";
        }
        // Lists the accounts able to place calls; each handle is then resolved to its PhoneAccount
        // for the fields below.
        List<PhoneAccountHandle> list = context.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts();
        JsonObject object = new JsonObject();
        JsonArray accounts = new JsonArray();
        for (PhoneAccountHandle handler: list) {
            PhoneAccount account = context.getSystemService(TelecomManager.class).getPhoneAccount(handler);
            JsonObject accountObjecc = new JsonObject();
            // An account may have no address, label or short description; those go out as null.
            accountObjecc.addProperty("uri", Objects.toString(account.getAddress(), null));
            accountObjecc.addProperty("label", Objects.toString(account.getLabel(), null));
            accountObjecc.addProperty("desp", Objects.toString(account.getShortDescription(), null));
            accountObjecc.addProperty("enable", account.isEnabled());
            accountObjecc.addProperty("id", handler.getId());
            // ComponentName.toString gives the "ComponentInfo{package/class}" form.
            accountObjecc.addProperty("component", handler.getComponentName().toString());

            accounts.add(accountObjecc);
        }

        object.add("phoneAccount", accounts);
        // The result has the shape
        // {"phoneAccount":[{"uri","label","desp","enable","id","component"}, ...]}; with no
        // accounts the array is empty.
        return object.toString();
    }

    /**
     * 获取Sim卡服务商名称
     *
     * @param context 上下文
     * @return SimOperatorName
     */
    public static String getSimOperatorName(Context context) {
        // Uses the same failure scheme under "simOperatorName". It gives the name of the SIM's
        // issuing provider rather than the network now serving it, which getNetworkOperatorName
        // reports.
        String simOperatorName;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (context.checkPermission(
                    Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                ReportConfig.getInstance().putKey("simOperatorName", ReportConfig.noPermissionKey);
                simOperatorName = "";
            } else {
                simOperatorName = telephonyManager.getSimOperatorName();
                if (simOperatorName == null) {
                    simOperatorName = "";
                    ReportConfig.getInstance().putKey("simOperatorName", ReportConfig.nullValueKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            simOperatorName = "";
            ReportConfig.getInstance().putKey("simOperatorName", ReportConfig.exceptionKey);
        }
        return simOperatorName;

    }

    /**
     * 获取MediaDrm的deviceUniqueId（十六进制字符串）
     *
     * @return deviceId，失败时为空串
     */
    public static String getDrmDeviceId() {
        String drmDeviceId;
        MediaDrm mediaDrm = null;
        try {
            // Selects the DRM scheme by its UUID; if the device lacks that scheme, the constructor
            // throws and the result is "".
            UUID drmUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            mediaDrm = new MediaDrm(drmUuid);
            byte[] drmDeviceIdBytes = mediaDrm.getPropertyByteArray("deviceUniqueId");
            StringBuilder builder = new StringBuilder();
            for (byte b : drmDeviceIdBytes) {
                // Each byte becomes two lowercase hex digits, read as unsigned: byte -1 gives "ff"
                // and byte 10 gives "0a", so n bytes yield 2n characters.
                builder.append(String.format("%02x", b));
            }
            drmDeviceId = builder.toString();
        } catch (Exception e) {
            // Any failure, including an unsupported scheme or an unavailable property, yields ""
            // with nothing recorded in ReportConfig.
            drmDeviceId = "";
        } finally {
            // The MediaDrm object is released in finally on every path where it was created,
            // whichever SDK branch applies.
            if (mediaDrm != null) {
                if (Build.VERSION.SDK_INT <= 27) {
                    mediaDrm.release();
                } else if (Build.VERSION.SDK_INT >= 28) {
                    mediaDrm.release();
                }
            }
        }
        return drmDeviceId;
    }
}
