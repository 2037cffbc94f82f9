/*
 * Loads the native device-identification library and exposes static helpers alongside its native
 * entry points. a() wraps a gzipped payload in a JSON envelope, sends it over HTTP, and unwraps
 * the reply. b() and c() map integer keys to string or long device attributes read from Android
 * services and helper classes. d() passes a message to SecurityHub's listeners, f() checks a flag,
 * and g() hashes a file. b() and c() return nothing useful until ContextHolder.appContext is set.
 * The battery keys call BatteryMonitor.register() before every read.
 */
package com.dallevex.security.hydeviceid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevex.security.SecurityHub;
import com.dallevex.security.SecurityListener;
import com.dallevex.security.unifyid.DeviceInfo.AppInfo;
import com.dallevex.security.unifyid.DeviceInfo.BatteryMonitor;
import com.dallevex.security.unifyid.DeviceInfo.DualSimHelper;
import com.dallevex.security.unifyid.DeviceInfo.ContextHolder;
import com.dallevex.security.unifyid.DeviceInfo.SystemResourceInfo;
import com.dallevex.security.unifyid.DeviceInfo.DisplayInfo;
import com.dallevex.security.unifyid.DeviceInfo.PhoneInfo;
import com.dallevex.security.utils.ContextProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class NativeBridge {

    /**
     * Set once by the static block: true only if loadLibrary returned normally. Calling the native
     * methods while it is false throws UnsatisfiedLinkError.
     */
    public static boolean nativeModuleLoaded;

    static {
        // A missing or incompatible library raises UnsatisfiedLinkError, which is an Error rather
        // than an Exception, so it needs its own catch. The Exception branch covers failures such
        // as a SecurityException.
        try {
            System.loadLibrary("hydeviceid");
            nativeModuleLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            nativeModuleLoaded = false;
        } catch (UnsatisfiedLinkError e) {
            nativeModuleLoaded = false;
        }
    }

    public static native void init();

    public static native String getSDIDNative();

    public static native String getCDIDNative();

    /**
     * http请求
     */
    public static byte[] a(int type, String url, boolean zip, boolean tars, byte[] body, String contentType) {
        // Builds an outer map (version, request id, servant and function names) whose sBuffer
        // entry is itself a JSON string of {tReq:{appid, terminal, codeData}}. Returns the JSON
        // bytes of the reply's tRsp, or null if compression, transport, the status code, or the
        // expected fields fail.
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        byte[] result = null;
        byte[] response = null;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("iVersion", 4);
        // Integer division turns milliseconds into whole seconds stored as a long, e.g. 5500 ms
        // becomes 5.
        map.put("iRequestId", System.currentTimeMillis()/1000);
        map.put("sServantName", "huyaudbapkureui");
        map.put("sFuncName", "dfpReportAlias");

        Gson gson = new Gson();
        String tup = null;
        Map<String, Object> tup_map = new HashMap<String, Object>();
        Map<String, Object> tReq_map = new HashMap<String, Object>();
        tReq_map.put("appid", AppInfo.appId);
        tReq_map.put("terminal", "android");

        // The body is always gzip-compressed. Gson writes a List<Byte> as a JSON array of signed
        // numbers, so the gzip header bytes 0x1f, 0x8b appear as [31,-117,...].
        List<Byte> byteList = new ArrayList<Byte>();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
            gzipOutputStream.write(body);
            // close() must come before toByteArray() because it writes the gzip trailer; reading
            // earlier would give truncated data.
            gzipOutputStream.close();
            byte[] bytes = out.toByteArray();
            for (int i = 0; i < bytes.length; i++) {
                byteList.add(bytes[i]);
            }
        } catch (IOException e) {
            // Compression failure returns null before any network work.
            return result;
        }
        tReq_map.put("codeData", byteList);
        tup_map.put("tReq", tReq_map);
        // sBuffer holds a JSON string inside JSON, so its quotes are escaped a second time when
        // the outer map is serialised.
        tup = gson.toJson(tup_map);
        map.put("sBuffer", tup);
        String requestJson = gson.toJson(map);

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        byte[] requestBytes = requestJson.getBytes();
        try {
            URL httpUrl = new URL(url);
            // A run on this machine (asdk.host, e.g. http://127.0.0.1:8080) sends to that server.
            String localHost = System.getProperty("asdk.host");
            if (localHost != null && !localHost.isEmpty()) {
                httpUrl = new URL(localHost + httpUrl.getFile());
            }
            // HttpURLConnection 只支持http或https协议的，如果是其它协议都会抛异常
            connection = (HttpURLConnection) httpUrl.openConnection();
            // 设置连接超时时间
            connection.setConnectTimeout(10 * 1000);
            // Connect and read each wait at most 10 seconds; a timeout throws and ends with a null
            // result.
            connection.setReadTimeout(10 * 1000);
            // 设置协议版本号
            connection.setRequestProperty("i-ver", "1");
            // Only the exact string "json" selects application/json; null or any other value sends
            // application/octet-stream, even though the payload is JSON.
            if ("json".equals(contentType)) {
                connection.setRequestProperty("Content-type", "application/json");
            } else {
                connection.setRequestProperty("Content-type", "application/octet-stream");
            }

            // type 1 sends a GET with no body, so the envelope built above is not transmitted.
            // type 0 posts it. Any other value throws, which the catch below turns into a null
            // result.
            if (type == 1) {  // 说明我们要发送get请求
                // 设置get缓存
                connection.setUseCaches(false);
                // 设置请求方法
                connection.setRequestMethod("GET");
                // 建立连接
                connection.connect();
            } else if (type == 0) {
                // 设置请求方法
                connection.setRequestMethod("POST");
                // 设置是有允许进行和服务器进行输入输出
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // 设置post请求不允许缓存
                connection.setUseCaches(false);
                // 建立连接
                connection.connect();
                // The output stream is requested only after connect(). The whole envelope is
                // written at once.
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(requestBytes);
                // 清空服务器输出流，避免数据没有全部送出
                outputStream.flush();
            } else {
                throw new Exception("unSupport ContentType");
            }

            // Only status 200 is read; any other code, e.g. 204 or 500, leaves response null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream reponse_out = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                int len = 0;
                // Copies the body in 256-byte chunks until read returns 0 or -1.
                while ((len = inputStream.read(buffer)) > 0) {
                    reponse_out.write(buffer, 0, len);
                }
                response = reponse_out.toByteArray();
            } else {
                // 如果请求不成功
                response = null;
            }
        } catch (Throwable e) {
            // Catching Throwable also absorbs the unsupported-type exception and any Error from
            // the connection; response stays null, so the method returns null.
            e.printStackTrace();
        } finally {
            // Streams are closed before disconnect(), and any close failure is ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
            }
        }

        if (response != null) {
            Map<String, Object> response_map = null;
            Map<String, Object> sBuffer_map = null;
            // Parsing sits outside the try, so a 200 reply that is not JSON throws out of this
            // method. new String uses the default charset.
            response_map = gson.fromJson(new String(response), HashMap.class);
            if (response_map != null && response_map.containsKey("sBuffer")) {
                // sBuffer must be a JSON string; any other type fails the cast. Parsing into a raw
                // HashMap turns numbers into doubles, so a tRsp of {"n":1} is re-serialised as
                // {"n":1.0}.
                sBuffer_map = gson.fromJson((String) response_map.get("sBuffer"), HashMap.class);
                if (sBuffer_map != null && sBuffer_map.containsKey("tRsp")) {
                    result = gson.toJson(sBuffer_map.get("tRsp")).getBytes();
                }
            }
        }
        return result;
    }

    /**
     * 设备信息
     */

    public static String b(int key) {
        // Returns null when ContextHolder.appContext is unset, for unmatched keys, and when a
        // lookup fails. Several keys return fixed values: 9 a constant MAC string, 11 "[]", 20 the
        // SDK version, and 13, 306 and 501 an empty string.
        String value = null;
        Context context = ContextHolder.appContext;
        if (context == null) {
            return value;
        }
        switch (key) {
            case 1:
                // appid
                value = AppInfo.getAppId();
                break;
            case 2:
                // app version name
                Context c = ContextProvider.getContext();
                PackageManager pm = c.getPackageManager();
                try {
                    // Uses ContextProvider's context instead of appContext; a
                    // NameNotFoundException leaves value null.
                    value = pm.getPackageInfo(c.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                // mac address
                value = "02:00:00:00:00:00";
                break;
            case 12:
                // screen size
                value = DisplayInfo.getScreenSize(context);
                break;
            case 13:
                value = "";
                break;
            case 14:
                // iccid
                value = PhoneInfo.getIccid(context);
                break;
            case 15:
                // phone number
                value = PhoneInfo.getPhoneNumber(context);
                break;
            case 16:
                // sim operator name
                value = PhoneInfo.getSimOperatorName(context);
                break;
            case 17:
                // network operator name
                value = PhoneInfo.getNetworkOperatorName(context);
                break;
            case 18:
                // voice mail number
                value = PhoneInfo.getVoiceMailNumber(context);
                break;
            case 19:
                // sim info
                value = PhoneInfo.getMultiCardInfo(context).multiCardInfo;
                break;
            case 20:
                // sdk version
                value = "1.14.9-public";
                break;
            case 11:
                // 已安装app列表
                value = "[]";
                break;
            case 24:
                // is pad
                value = DisplayInfo.isLargeScreen(context);
                break;
            case 121:
                // screen size --> json
                value = DisplayInfo.getScreenSizeJson(context);
                break;
            case 25:
                // screen size
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int mWidthPixels = metrics.widthPixels;
                int mHeightPixels = metrics.heightPixels;
                // Diagonal in inches from pixel size over density. For 1080x1920 at 480 dpi on
                // both axes: 2.25² + 4² = 21.0625, and the square root is about 4.589.
                double x1 = Math.pow(mWidthPixels / metrics.xdpi, 2);
                double y1 = Math.pow(mHeightPixels / metrics.ydpi, 2);
                // 屏幕尺寸
                double screenInches = Math.sqrt(x1 + y1);
                value = String.valueOf(screenInches);
                break;
            case 201:
                // package info
                PackageManager packageManager = context.getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(0);
                if (packages == null) {
                    value = "unknown";
                } else {
                    // Each package adds "name&&version;", or "name&&;" when there is no version
                    // name: e.g. "com.a&&1.0;com.b&&;". An empty list gives "".
                    int size = packages.size();
                    value = "";
                    for (int i = 0; i < size; i++) {
                        PackageInfo pkgInfo = packages.get(i);
                        String pkgName = pkgInfo.packageName;
                        String versionName = pkgInfo.versionName;
                        String labelName = pkgInfo.applicationInfo.name;
                        String joined = StringJoiner.join(value, pkgName, "&&");
                        if (versionName != null && versionName.length() != 0) {
                            value = StringJoiner.join(joined, versionName, ";");
                        } else {
                            value = StringConcat.concat(joined, ";");
                        }
                    }
                }
                break;
            case 202:
                // 系统应用列表、第三方应用列表以及第三方应用名称列表
                PackageManager packageManager2 = context.getPackageManager();
                List<PackageInfo> installedPackages = packageManager2.getInstalledPackages(0);
                if (installedPackages == null) {
                    value = "unknown";
                    break;
                }

                // Packages with FLAG_SYSTEM go to systemAppInfo. The others go to thirdAppInfo,
                // with their labels in thirdAppLabel.
                String systemAppInfo = "";
                String thirdAppInfo = "";
                String thirdAppLabel = "";

                int size = installedPackages.size();

                for (int i = 0; i < size; i++) {
                    PackageInfo packageInfo = installedPackages.get(i);
                    String pkgName = packageInfo.packageName;
                    String versionName = packageInfo.versionName;
                    String labelName = "";

                    boolean isSystem = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                    if (isSystem) {
                        // 系统应用
                        systemAppInfo = StringJoiner.join(systemAppInfo, pkgName, "&&");
                        if (versionName != null && versionName.length() != 0) {
                            systemAppInfo = StringJoiner.join(systemAppInfo, versionName, ";");
                        } else {
                            systemAppInfo = StringConcat.concat(systemAppInfo, ";");
                        }
                    } else {
                        // 第三方应用
                        try {
                            // If the label lookup fails, labelName stays "" and a bare ";" is
                            // still appended. This keeps the label entries in step with the
                            // package entries.
                            labelName = packageManager2.getApplicationLabel(packageInfo.applicationInfo).toString();
                        } catch (Exception e) {

                        }

                        thirdAppInfo = StringJoiner.join(thirdAppInfo, pkgName, "&&");
                        thirdAppLabel = StringJoiner.join(thirdAppLabel, labelName, ";");

                        if (versionName != null && versionName.length() != 0) {
                            thirdAppInfo = StringJoiner.join(thirdAppInfo, versionName, ";");
                        } else {
                            thirdAppInfo = StringConcat.concat(thirdAppInfo, ";");
                        }

                    }
                }

                Map<String, String> appsMap = new HashMap<String, String>();
                appsMap.put("systemAppPackageName", systemAppInfo);
                appsMap.put("thirdAppPackageName", thirdAppInfo);
                appsMap.put("thirdAppLabels", thirdAppLabel);
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                value = gson.toJson(appsMap);

                break;

            case 204:
                // install time
                value = AppInfo.getInstallTimeJson(context);
                break;
            case 205:
                // install label
                value = AppInfo.cachedLabel;
                break;
            case 206:
                // install source
                value = AppInfo.cachedSource;
                break;
            case 300:
                // phone account list
                value = PhoneInfo.getPhoneAccounts(context);
                break;
            case 304:
                // drm device id
                value = PhoneInfo.getDrmDeviceId();
                break;
            case 305:
                // android id
                value = Settings.System.getString(context.getContentResolver(), "android_id");
                break;
            case 306:
                value = "";
                break;
            case 403:
                // battery
                BatteryMonitor.register();
                // Keys 403 to 406 each call register() right before reading a BatteryMonitor
                // field.
                value = String.valueOf(BatteryMonitor.instance.voltage);
                break;
            case 404:
                // battery plug status
                BatteryMonitor.register();
                value = String.valueOf(BatteryMonitor.instance.plugged);
                break;
            case 405:
                // battery left
                BatteryMonitor.register();
                value = String.valueOf(BatteryMonitor.instance.chargeCounter);
                break;
            case 406:
                // battery power
                BatteryMonitor.register();
                value = String.valueOf(BatteryMonitor.instance.power);
                break;
            case 500:
                // report config
                Gson reportConfigGson = new Gson();
                // Serialises the shared ReportConfig.properties: after putKey("x", nullValueKey)
                // this yields {"x":10000}.
                value = reportConfigGson.toJson(ReportConfig.properties);
                break;
            case 501:
                value = "";
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Returns -1 when appContext is unset and -2 for unmatched keys. Keys 130, 131 and 203 always
     * return 0.
     */
    public static long c(int key) {
        long value = -2;
        Context context = ContextHolder.appContext;
        if (context == null) {
            return -1;
        }
        switch (key) {
            case 3:
                // rom total
                value = SystemResourceInfo.getTotalMemoryKb(context);
                break;
            case 4:
                // data total
                value = SystemResourceInfo.getDataTotalKb();
                break;
            case 5:
                // data available
                value = SystemResourceInfo.getDataAvailableKb();
                break;
            case 6:
                // external storage total
                value = SystemResourceInfo.getExternalStorageTotalKb();
                break;
            case 7:
                // network type
                boolean connected;
                try {
                    ConnectivityManager connMg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connMg.getActiveNetworkInfo();
                    // && binds tighter than ||, so this is connected, or else available and
                    // connected-or-connecting. Any failure counts as not connected.
                    connected = info != null && (info.isConnected() || info.isAvailable() && info.isConnectedOrConnecting());
                } catch (Throwable e) {
                    connected = false;
                }
                // Returns 1 directly, skipping the break.
                if (!connected) {
                    // no net
                    return 1;
                }
                // 2 stays when the network is mobile but the SIM is not ready, the operator code
                // is unmatched, or the slot is outside 1..3. It also stays if anything below
                // throws, e.g. the active network disappearing between calls.
                int network = 2;
                try {
                    // 判断是否是wifi：看当前使用的网络，而不是 Wi-Fi 是否打开
                    ConnectivityManager connMg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Wi-Fi gives 4 and Ethernet gives 3. Everything else is classified by SIM
                    // operator code and slot.
                    if (connMg.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        // is wifi
                        network = 4;
                    } else {
                        if (connMg.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
                            // ethernet
                            network = 3;
                        } else {
                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            // An empty operator string matches none of the codes and leaves 2.
                            String numeric = telephonyManager.getSimOperator();
                            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                                // 只有卡槽 1..3 有对应的类型，其余保持 2
                                if (numeric.equals("46000") || numeric.equals("46002") || numeric.equals("46007") || numeric.equals("46020")) {
                                    // China Mobile
                                    int slot = DualSimHelper.getSimSlot(connMg);
                                    if (slot >= 1 && slot <= 3) {
                                        // The three operator groups use codes 8–10, 5–7 and 11–13,
                                        // which do not overlap. For example, slot 2 here gives 9.
                                        network = 7 + slot;
                                    }
                                } else if (numeric.equals("46001") || numeric.equals("46006")) {
                                    // China Unicom
                                    int slot = DualSimHelper.getSimSlot(connMg);
                                    if (slot >= 1 && slot <= 3) {
                                        // Slot 1 here gives 5.
                                        network = 4 + slot;
                                    }
                                } else if (numeric.equals("46003") || numeric.equals("46005")) {
                                    // China Telecom
                                    int slot = DualSimHelper.getSimSlot(connMg);
                                    if (slot >= 1 && slot <= 3) {
                                        // Slot 3 here gives 13.
                                        network = 10 + slot;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

                value = network;
                break;
            case 20:
                // sim count
                value = PhoneInfo.getMultiCardInfo(context).simCount;
                break;
            case 22:
                // screen width
                if (DisplayInfo.screenWidth == 0) {
                    DisplayInfo.getScreenSize(context);
                }
                value = DisplayInfo.screenWidth;
                break;
            case 23:
                // screen height
                if (DisplayInfo.screenHeight == 0) {
                    DisplayInfo.getScreenSize(context);
                }
                value = DisplayInfo.screenHeight;
                break;
            case 21:
                // external storage available size (kb)
                value = SystemResourceInfo.getExternalStorageAvailableKb();
                break;
            case 401:
                // battery voltage
                BatteryMonitor.register();
                // 99999 is returned when the sticky battery intent has no such extra. Voltage is
                // in millivolts; temperature is in tenths of a degree Celsius, e.g. 305 means 30.5
                // °C.
                value = BatteryMonitor.stickyIntent.getIntExtra("voltage", 99999);
                break;
            case 402:
                // battery temperature
                BatteryMonitor.register();
                value = BatteryMonitor.stickyIntent.getIntExtra("temperature", 99999);
                break;

            case 601:
                //STREAM_VOICE_CALL
                AudioManager callAudio = (AudioManager) ContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE);
                // Volume keys 601 to 606 use ContextProvider's context rather than appContext.
                // Each returns the stream's current index, from 0 up to its maximum.
                value = callAudio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                break;
            case 602:
                //STREAM_SYSTEM
                AudioManager systemAudio = (AudioManager) ContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE);
                value = systemAudio.getStreamVolume(AudioManager.STREAM_SYSTEM);
                break;
            case 603:
                //STREAM_RING
                AudioManager ringAudio = (AudioManager) ContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE);
                value = ringAudio.getStreamVolume(AudioManager.STREAM_RING);
                break;
            case 604:
                //STREAM_MUSIC
                AudioManager musicAudio = (AudioManager) ContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE);
                value = musicAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
                break;
            case 605:
                //STREAM_ALARM
                AudioManager alarmAudio = (AudioManager) ContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE);
                value = alarmAudio.getStreamVolume(AudioManager.STREAM_ALARM);
                break;
            case 606:
                //STREAM_NOTIFICATION
                AudioManager notificationAudio = (AudioManager) ContextProvider.getContext().getSystemService(Context.AUDIO_SERVICE);
                value = notificationAudio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                break;

            case 130:
                // is simulator
                value = 0;
                break;
            case 131:
                // is rooted
                value = 0;
                break;

            case 203:
                // is root mark
                value = 0;
                break;

            default:
                break;
        }
        return value;
    }

    /**
     * 通知所有监听者
     */

    public static void d(String message) {
        // Listeners are called in list order on the caller's thread; an exception from one skips
        // the rest and propagates.
        for (SecurityListener listener : SecurityHub.getInstance().listeners) {
            listener.onData(message);
        }
    }

    /**
     * Passes the feature number straight to ContextProvider.checkFlag.
     */
    public static boolean f(int feature) {
        return ContextProvider.checkFlag(feature);
    }

    /**
     * Returns the MD5 in lowercase hex (32 characters), or "" on any error.
     */
    public static String g(String filename) {
        // Reads the file in 1 KB chunks. BigInteger(1, …) keeps the value non-negative, and %032x
        // restores leading zeros that the number would otherwise drop. A missing or unreadable
        // file returns "".
        String res = "";
        try {
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");

            try (FileInputStream input = new FileInputStream(filename)) {
                int len;
                while ((len = input.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            res = String.format("%032x", bigInt);
        } catch (Exception e) {

        }
        return res;
    }

}
