/*
 * Stand-in for the native side of a game that embeds the older SDK: the native methods of
 * com.v1.ralnevan.android.JNIProxy, which the game's native library would implement. It keeps every
 * message that Java sends it, answers each with {"success":true}, and lets the game's Java part
 * (standin.NativeGame) send messages to Java as the native game would, through JNIProxy.callJava.
 * It is built with the machine's gcc (pom.xml) and loaded by standin.NativeGame.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static char *received = NULL;
static size_t received_length = 0;
static long ticks = 0;

/* Appends "kind json\n" to what the native side received. */
static void keep(JNIEnv *env, const char *kind, jstring json) {
    const char *text = json == NULL ? "" : (*env)->GetStringUTFChars(env, json, NULL);
    size_t add = strlen(kind) + 1 + strlen(text) + 1;
    char *grown = realloc(received, received_length + add + 1);
    if (grown != NULL) {
        received = grown;
        memcpy(received + received_length, kind, strlen(kind));
        received[received_length + strlen(kind)] = ' ';
        memcpy(received + received_length + strlen(kind) + 1, text, strlen(text));
        received[received_length + add - 1] = '\n';
        received_length += add;
        received[received_length] = '\0';
    }
    if (json != NULL) {
        (*env)->ReleaseStringUTFChars(env, json, text);
    }
}

JNIEXPORT void JNICALL Java_com_v1_ralnevan_android_JNIProxy_tick(JNIEnv *env, jclass cls) {
    ticks++;
}

JNIEXPORT void JNICALL Java_com_v1_ralnevan_android_JNIProxy_sendSocialAPIRequest(JNIEnv *env, jclass cls, jstring json) {
    keep(env, "social", json);
}

JNIEXPORT jstring JNICALL Java_com_v1_ralnevan_android_JNIProxy_callNative(JNIEnv *env, jclass cls, jstring json) {
    keep(env, "native", json);
    return (*env)->NewStringUTF(env, "{\"success\":true}");
}

JNIEXPORT jstring JNICALL Java_com_v1_ralnevan_android_JNIProxy_callNativeJPLogin(JNIEnv *env, jclass cls, jstring json) {
    keep(env, "jplogin", json);
    return (*env)->NewStringUTF(env, "{\"success\":true}");
}

/* What the native side received so far, one "kind json" line each. */
JNIEXPORT jstring JNICALL Java_standin_NativeGame_received(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, received == NULL ? "" : received);
}

JNIEXPORT jlong JNICALL Java_standin_NativeGame_ticks(JNIEnv *env, jclass cls) {
    return ticks;
}

/* The native game sends a message to Java: JNIProxy.callJava(json). */
JNIEXPORT void JNICALL Java_standin_NativeGame_callJava(JNIEnv *env, jclass cls, jstring json) {
    jclass proxy = (*env)->FindClass(env, "com/v1/ralnevan/android/JNIProxy");
    jmethodID callJava = (*env)->GetStaticMethodID(env, proxy, "callJava", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, proxy, callJava, json);
}
