/*
 * Stand-in for the reading engine's native library (a renderer and DRM device, not rebuilt):
 * the natives of RMSDK_JNI and RMDRMProcessorClient that the app calls.
 * - Activation keeps one record a line (userID, username, auth provider, device id, tab
 *   separated) in rmsdk-activations in the app's files folder. The user id is
 *   "urn:uuid:" + java.util.UUID.nameUUIDFromBytes(account as UTF-8), the id the library server
 *   gives its user as the vendor id user.
 * - Fulfilment needs an activated device, reads the book's URL from the <src> element of the
 *   fulfilment document, fetches it through java.net.URL into the destination folder and names
 *   the file it wrote.
 * Results go back through the callback object's receive...FromJNI and ...Finished methods before
 * each call returns.
 * Build: gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux"
 *        -o libdlreader-jni.so dlreader-jni.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FIELD 512
#define MAX_RECORDS 64

typedef struct {
    char userId[FIELD], username[FIELD], provider[FIELD], deviceId[FIELD];
} Record;

static char storage[FIELD];
static char deviceId[FIELD] = "unknown-device";

static void copyString(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

static void callString(JNIEnv *env, jobject obj, const char *method, char *out, size_t size) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "()Ljava/lang/String;");
    jstring s = (*env)->CallObjectMethod(env, obj, id);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    copyString(env, s, out, size);
}

static void callBack(JNIEnv *env, jobject callback, const char *method) {
    jclass cls = (*env)->GetObjectClass(env, callback);
    (*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, cls, method, "()V"));
}

static void callBackString(JNIEnv *env, jobject callback, const char *method, const char *value) {
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID id = (*env)->GetMethodID(env, cls, method, "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, callback, id, value == NULL ? NULL : (*env)->NewStringUTF(env, value));
}

static void recordsPath(char *out, size_t size) {
    snprintf(out, size, "%s/rmsdk-activations", storage);
}

static int loadRecords(Record *records) {
    char path[FIELD + 32], line[4 * FIELD + 8];
    int n = 0;
    recordsPath(path, sizeof path);
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return 0;
    }
    while (n < MAX_RECORDS && fgets(line, sizeof line, f) != NULL) {
        char *fields[4];
        char *rest = line;
        int i;
        line[strcspn(line, "\n")] = 0;
        for (i = 0; i < 4; i++) {
            fields[i] = rest;
            rest = rest == NULL ? NULL : strchr(rest, '\t');
            if (rest != NULL) {
                *rest++ = 0;
            }
        }
        if (fields[3] == NULL) {
            continue;
        }
        snprintf(records[n].userId, FIELD, "%s", fields[0]);
        snprintf(records[n].username, FIELD, "%s", fields[1]);
        snprintf(records[n].provider, FIELD, "%s", fields[2]);
        snprintf(records[n].deviceId, FIELD, "%s", fields[3]);
        n++;
    }
    fclose(f);
    return n;
}

static int saveRecords(Record *records, int n) {
    char path[FIELD + 32];
    int i;
    recordsPath(path, sizeof path);
    FILE *f = fopen(path, "w");
    if (f == NULL) {
        return 0;
    }
    for (i = 0; i < n; i++) {
        fprintf(f, "%s\t%s\t%s\t%s\n", records[i].userId, records[i].username, records[i].provider,
                records[i].deviceId);
    }
    return fclose(f) == 0;
}

/* "urn:uuid:" + UUID.nameUUIDFromBytes(account.getBytes("UTF-8")) */
static void userIdFor(JNIEnv *env, jstring account, char *out, size_t size) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jclass uuidClass = (*env)->FindClass(env, "java/util/UUID");
    jbyteArray bytes = (*env)->CallObjectMethod(env, account,
            (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B"),
            (*env)->NewStringUTF(env, "UTF-8"));
    jobject uuid = (*env)->CallStaticObjectMethod(env, uuidClass,
            (*env)->GetStaticMethodID(env, uuidClass, "nameUUIDFromBytes", "([B)Ljava/util/UUID;"), bytes);
    char text[64];
    callString(env, uuid, "toString", text, sizeof text);
    snprintf(out, size, "urn:uuid:%s", text);
}

/* Activates an account on this device: adds its record, or renews the one it has. */
static void addActivation(JNIEnv *env, jstring account, jstring password, jstring domain, jobject callback) {
    Record records[MAX_RECORDS];
    Record record;
    int n, i;
    if (storage[0] == 0) {
        callBackString(env, callback, "receiveErrorFromJNI", "E_ACT_NOT_READY");
        return;
    }
    copyString(env, account, record.username, FIELD);
    copyString(env, domain, record.provider, FIELD);
    if (record.username[0] == 0 || password == NULL || (*env)->GetStringLength(env, password) == 0) {
        callBackString(env, callback, "receiveErrorFromJNI", "E_AUTH_FAILED");
        return;
    }
    userIdFor(env, account, record.userId, FIELD);
    snprintf(record.deviceId, FIELD, "%s", deviceId);
    n = loadRecords(records);
    for (i = 0; i < n && strcmp(records[i].userId, record.userId) != 0; i++) {
    }
    if (i == MAX_RECORDS) {
        callBackString(env, callback, "receiveErrorFromJNI", "E_ACT_TOO_MANY_ACTIVATIONS");
        return;
    }
    records[i] = record;
    if (!saveRecords(records, i == n ? n + 1 : n)) {
        callBackString(env, callback, "receiveErrorFromJNI", "E_IO_CANNOT_CREATE_FILE");
    }
}

JNIEXPORT void JNICALL Java_com_peldevo_dlreader_jni_RMSDK_1JNI_initRMSDK(JNIEnv *env, jobject thiz,
        jstring appName, jstring version, jstring os, jstring language) {
    callString(env, thiz, "getAndroidAppPrivateStoragePath", storage, sizeof storage);
    callString(env, thiz, "getAndroidID", deviceId, sizeof deviceId);
}

JNIEXPORT jobjectArray JNICALL Java_com_peldevo_dlreader_jni_RMDRMProcessorClient_getListOfActivations(
        JNIEnv *env, jobject thiz) {
    Record records[MAX_RECORDS];
    int n = loadRecords(records), i;
    jclass cls = (*env)->FindClass(env, "com/peldevo/dlreader/jni/RMActivationRecord");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobjectArray result = (*env)->NewObjectArray(env, n, cls, NULL);
    for (i = 0; i < n; i++) {
        jstring userId = (*env)->NewStringUTF(env, records[i].userId);
        jstring username = (*env)->NewStringUTF(env, records[i].username);
        jstring provider = (*env)->NewStringUTF(env, records[i].provider);
        jstring device = (*env)->NewStringUTF(env, records[i].deviceId);
        jobject record = (*env)->NewObject(env, cls, init, userId, username, provider, device);
        (*env)->SetObjectArrayElement(env, result, i, record);
        (*env)->DeleteLocalRef(env, userId);
        (*env)->DeleteLocalRef(env, username);
        (*env)->DeleteLocalRef(env, provider);
        (*env)->DeleteLocalRef(env, device);
        (*env)->DeleteLocalRef(env, record);
    }
    return result;
}

JNIEXPORT void JNICALL Java_com_peldevo_dlreader_jni_RMDRMProcessorClient_activateDevice(JNIEnv *env,
        jobject thiz, jstring account, jstring password, jstring domain, jobject callback) {
    addActivation(env, account, password, domain, callback);
    callBack(env, callback, "activationFinished");
}

/* Copies the content at url to path: 1 when done, 0 when it could not be fetched, -1 when the file
   could not be written. */
static int download(JNIEnv *env, const char *url, const char *path) {
    jclass urlClass = (*env)->FindClass(env, "java/net/URL");
    jobject u = (*env)->NewObject(env, urlClass, (*env)->GetMethodID(env, urlClass, "<init>", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, url));
    jobject in = NULL;
    if (!(*env)->ExceptionCheck(env)) {
        in = (*env)->CallObjectMethod(env, u,
                (*env)->GetMethodID(env, urlClass, "openStream", "()Ljava/io/InputStream;"));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jclass inClass = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, inClass, "read", "([B)I");
    jbyteArray buffer = (*env)->NewByteArray(env, 8192);
    jbyte bytes[8192];
    int ok = 1;
    FILE *f = fopen(path, "wb");
    while (f != NULL) {
        jint n = (*env)->CallIntMethod(env, in, read, buffer);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            ok = 0;
            break;
        }
        if (n < 0) {
            break;
        }
        (*env)->GetByteArrayRegion(env, buffer, 0, n, bytes);
        if (fwrite(bytes, 1, (size_t) n, f) != (size_t) n) {
            ok = 0;
            break;
        }
    }
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inClass, "close", "()V"));
    (*env)->ExceptionClear(env);
    if (f == NULL || fclose(f) != 0 || !ok) {
        remove(path);
        return f == NULL ? -1 : 0;
    }
    return 1;
}

static void makeFolders(char *path) {
    char *slash;
    if (path[0] == 0) {
        return;
    }
    for (slash = strchr(path + 1, '/'); slash != NULL; slash = strchr(slash + 1, '/')) {
        *slash = 0;
        mkdir(path, 0700);
        *slash = '/';
    }
    mkdir(path, 0700);
}

JNIEXPORT void JNICALL Java_com_peldevo_dlreader_jni_RMDRMProcessorClient_fulfillBook(JNIEnv *env,
        jobject thiz, jstring acsmData, jobject callback, jstring destinationFolder) {
    Record records[MAX_RECORDS];
    char url[2048], folder[FIELD], path[FIELD + 256], name[256], message[2100];
    const char *acsm, *start, *end;
    size_t i, j, nameStart, nameEnd;

    if (loadRecords(records) == 0) {
        callBackString(env, callback, "receiveErrorFromJNI", "E_ACT_NOT_READY");
        callBack(env, callback, "fulfillmentFinished");
        return;
    }
    url[0] = 0;
    acsm = acsmData == NULL ? NULL : (*env)->GetStringUTFChars(env, acsmData, NULL);
    start = acsm == NULL ? NULL : strstr(acsm, "<src>");
    end = start == NULL ? NULL : strstr(start, "</src>");
    if (end != NULL) {
        /* The URL as written, with the XML escapes of & undone. */
        for (start += 5, i = 0; start < end && i + 1 < sizeof url; start++) {
            if (strncmp(start, "&amp;", 5) == 0) {
                start += 4;
            }
            if (*start != ' ' && *start != '\n' && *start != '\r' && *start != '\t') {
                url[i++] = *start;
            }
        }
        url[i] = 0;
    }
    if (acsm != NULL) {
        (*env)->ReleaseStringUTFChars(env, acsmData, acsm);
    }
    if (url[0] == 0) {
        callBackString(env, callback, "receiveErrorFromJNI", "E_ACSM_NOT_READABLE");
        callBack(env, callback, "fulfillmentFinished");
        return;
    }

    /* The file is named by the last part of the URL's path, kept to letters, digits, . - _ */
    nameEnd = strcspn(url, "?#");
    for (nameStart = nameEnd; nameStart > 0 && url[nameStart - 1] != '/'; nameStart--) {
    }
    for (i = nameStart, j = 0; i < nameEnd && j + 1 < sizeof name; i++) {
        char c = url[i];
        int plain = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-';
        name[j++] = plain ? c : '_';
    }
    name[j] = 0;
    copyString(env, destinationFolder, folder, sizeof folder);
    if (folder[0] == 0) {
        snprintf(folder, sizeof folder, "%s", storage);
    }
    makeFolders(folder);
    snprintf(path, sizeof path, "%s%s%s", folder, folder[strlen(folder) - 1] == '/' ? "" : "/",
            name[0] ? name : "book");

    switch (download(env, url, path)) {
    case 1:
        callBackString(env, callback, "receiveFulfillmentFilenameFromJNI", path);
        break;
    case 0:
        snprintf(message, sizeof message, "E_ADEPT_NETWORK %s", url);
        callBackString(env, callback, "receiveErrorFromJNI", message);
        break;
    default:
        snprintf(message, sizeof message, "E_IO_CANNOT_CREATE_FILE %s", path);
        callBackString(env, callback, "receiveErrorFromJNI", message);
    }
    callBack(env, callback, "fulfillmentFinished");
}
