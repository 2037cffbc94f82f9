/*
 * Stand-in for the device-id SDK's native library libhydeviceid (outside code). init() gathers
 * device facts through NativeBridge.b/c (the installed-app list only when f(1) allows it), computes
 * a client device id (CDID) from them, reports them through NativeBridge.a() to the device-id
 * service, keeps the server's device id (SDID) from the answer and hands the answer to d().
 * Built by the Maven build with gcc (see pom.xml); JNI headers from the JDK.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SERVICE_URL "https://dfp.deviceid.example/dfp"

static char sdid[128];
static char cdid[33];

/* Appends "<tag><key>=<value>\n" to the growing buffer. */
static void put(char **buf, size_t *len, char tag, int key, const char *value) {
    size_t need = strlen(value) + 24;
    *buf = realloc(*buf, *len + need);
    *len += (size_t) snprintf(*buf + *len, need, "%c%d=%s\n", tag, key, value);
}

static void put_string(JNIEnv *env, jclass cls, jmethodID b, char **buf, size_t *len, int key) {
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, cls, b, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        s = NULL;
    }
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    put(buf, len, 'b', key, chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
    if (s) (*env)->DeleteLocalRef(env, s);
}

static void put_long(JNIEnv *env, jclass cls, jmethodID c, char **buf, size_t *len, int key) {
    jlong v = (*env)->CallStaticLongMethod(env, cls, c, key);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        v = -1;
    }
    char text[24];
    snprintf(text, sizeof text, "%lld", (long long) v);
    put(buf, len, 'c', key, text);
}

/* 128-bit FNV-1a (two 64-bit lanes) as 32 hex characters. */
static void fingerprint_id(const char *data, size_t len, char out[33]) {
    unsigned long long h1 = 0xcbf29ce484222325ULL, h2 = 0x84222325cbf29ce4ULL;
    for (size_t i = 0; i < len; i++) {
        h1 = (h1 ^ (unsigned char) data[i]) * 0x100000001b3ULL;
        h2 = (h2 ^ (unsigned char) data[len - 1 - i]) * 0x100000001b3ULL;
    }
    snprintf(out, 33, "%016llx%016llx", h1, h2);
}

JNIEXPORT void JNICALL Java_com_dallevex_security_hydeviceid_NativeBridge_init(JNIEnv *env, jclass cls) {
    static const int string_keys[] = {1, 2, 12, 19, 20, 24, 121, 305, 500};
    static const int long_keys[] = {3, 4, 5, 6, 7, 20, 21, 22, 23};
    jmethodID a = (*env)->GetStaticMethodID(env, cls, "a", "(ILjava/lang/String;ZZ[BLjava/lang/String;)[B");
    jmethodID b = (*env)->GetStaticMethodID(env, cls, "b", "(I)Ljava/lang/String;");
    jmethodID c = (*env)->GetStaticMethodID(env, cls, "c", "(I)J");
    jmethodID d = (*env)->GetStaticMethodID(env, cls, "d", "(Ljava/lang/String;)V");
    jmethodID f = (*env)->GetStaticMethodID(env, cls, "f", "(I)Z");
    if (!a || !b || !c || !d || !f) return;

    char *buf = NULL;
    size_t len = 0;
    for (size_t i = 0; i < sizeof string_keys / sizeof *string_keys; i++) put_string(env, cls, b, &buf, &len, string_keys[i]);
    for (size_t i = 0; i < sizeof long_keys / sizeof *long_keys; i++) put_long(env, cls, c, &buf, &len, long_keys[i]);
    if ((*env)->CallStaticBooleanMethod(env, cls, f, 1) && !(*env)->ExceptionCheck(env)) {
        put_string(env, cls, b, &buf, &len, 202);
    }
    (*env)->ExceptionClear(env);
    fingerprint_id(buf, len, cdid);
    put(&buf, &len, 'i', 0, cdid);

    jbyteArray body = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, body, 0, (jsize) len, (const jbyte *) buf);
    free(buf);
    jstring url = (*env)->NewStringUTF(env, SERVICE_URL);
    jstring type = (*env)->NewStringUTF(env, "json");
    jbyteArray answer = (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, a, 0, url, JNI_TRUE, JNI_FALSE, body, type);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        answer = NULL;
    }
    if (answer == NULL) return;

    jsize n = (*env)->GetArrayLength(env, answer);
    char *text = malloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, answer, 0, n, (jbyte *) text);
    text[n] = 0;
    /* The answer is the service's tRsp as JSON, e.g. {"sdid":"..."}. */
    const char *p = strstr(text, "\"sdid\":\"");
    if (p) {
        p += 8;
        size_t k = 0;
        while (p[k] && p[k] != '"' && k < sizeof sdid - 1) k++;
        memcpy(sdid, p, k);
        sdid[k] = 0;
    }
    jstring message = (*env)->NewStringUTF(env, text);
    free(text);
    (*env)->CallStaticVoidMethod(env, cls, d, message);
}

JNIEXPORT jstring JNICALL Java_com_dallevex_security_hydeviceid_NativeBridge_getSDIDNative(JNIEnv *env, jclass cls) {
    return sdid[0] ? (*env)->NewStringUTF(env, sdid) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_dallevex_security_hydeviceid_NativeBridge_getCDIDNative(JNIEnv *env, jclass cls) {
    return cdid[0] ? (*env)->NewStringUTF(env, cdid) : NULL;
}
