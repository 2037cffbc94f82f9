/*
 * Builds the JSON request envelope. It prepends the current UTC seconds, as eight big-endian
 * bytes, to the UTF-8 payload, and passes that buffer with a fresh 16-byte random IV to NetCore.
 * It returns the method name, the Base64 IV and NetCore's result as one JSONObject.
 */
package com.renrinex.android.asdk.core.utils;

import android.util.Base64;

import com.renrinex.android.asdk.core.NetCore;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class EncryptedRequestBuilder {
    public static JSONObject buildEncryptedRequest(final String jsonPayload, final String apiUrl) throws JSONException {
        // 1. 生成随机的16字节 IV
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);

        // 2. 获取当前 UTC 时间戳（秒）并进行大端字节序转换
        long utcOfSec = System.currentTimeMillis() / 1000L;
        byte[] utcBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The shifts take the most significant byte first, so 258 seconds gives six zero bytes
            // followed by 01 02.
            utcBytes[i] = (byte) (utcOfSec >> (56 - i * 8));
        }

        // 3. 将时间戳和原始 JSON 数据组合在一起
        byte[] jsonBytes = jsonPayload.getBytes(StandardCharsets.UTF_8);
        // copyOf keeps the eight time bytes and zero-pads the array to full length, leaving room
        // for the JSON at offset 8.
        byte[] dataWithUtc = Arrays.copyOf(utcBytes, jsonBytes.length + 8);
        System.arraycopy(jsonBytes, 0, dataWithUtc, 8, jsonBytes.length);

        // 4. 进行数据加密
        String encryptedData;
        // Only the exact method name "init_asdk" uses NetCore's init variant.
        if ("init_asdk".equals(apiUrl)) {
            encryptedData = NetCore.instance.getInitGZipRequestString(dataWithUtc, iv);
        } else {
            encryptedData = NetCore.instance.getGZipRequestString(dataWithUtc, iv);
        }

        // 5. 构建并返回包含所有必要加密数据的JSON对象
        JSONObject requestObject = new JSONObject();
        requestObject.put("method", apiUrl);
        // NO_WRAP keeps the Base64 IV on one line with no trailing newline.
        requestObject.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        requestObject.put("value", encryptedData);

        return requestObject;
    }
}
