/*
 * Stand-in for the game engine (libjniproxy.so). Not a game: it keeps each RPC object under
 * its channel name, hands every message the app sends to engine.Engine (which records it),
 * and lets engine.Engine deliver a command into a channel through RPC's Receive methods.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define MAX_CHANNELS 1024

static struct { char name[64]; jobject rpc; long seq; } channels[MAX_CHANNELS];
static long next_seq = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL Java_jp_co_mellenex_fw_Native_SetAssetManager(JNIEnv *env, jclass cls, jobject manager) {}
JNIEXPORT void JNICALL Java_jp_co_mellenex_fw_Native_LoadApplication(JNIEnv *env, jclass cls, jstring dir) {}
JNIEXPORT void JNICALL Java_jp_co_mellenex_fw_Native_UnloadApplication(JNIEnv *env, jclass cls) {}

JNIEXPORT jlong JNICALL Java_jp_co_mellenex_fw_RPC_Initialize(JNIEnv *env, jobject thiz, jstring name) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    jlong handle = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_CHANNELS; i++) {
        if (channels[i].rpc == NULL) {
            strncpy(channels[i].name, s, sizeof(channels[i].name) - 1);
            channels[i].rpc = (*env)->NewGlobalRef(env, thiz);
            channels[i].seq = next_seq++;
            handle = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return handle;
}

JNIEXPORT void JNICALL Java_jp_co_mellenex_fw_RPC_Finalize(JNIEnv *env, jobject thiz, jlong handle) {
    pthread_mutex_lock(&lock);
    if (handle > 0 && handle <= MAX_CHANNELS && channels[handle - 1].rpc != NULL) {
        (*env)->DeleteGlobalRef(env, channels[handle - 1].rpc);
        channels[handle - 1].rpc = NULL;
    }
    pthread_mutex_unlock(&lock);
}

static void record(JNIEnv *env, jlong handle, jstring command, jobjectArray params, jbyteArray data) {
    char name[64] = "";
    pthread_mutex_lock(&lock);
    if (handle > 0 && handle <= MAX_CHANNELS && channels[handle - 1].rpc != NULL)
        strcpy(name, channels[handle - 1].name);
    pthread_mutex_unlock(&lock);
    jclass engine = (*env)->FindClass(env, "engine/Engine");
    if (engine == NULL)
        return;
    jmethodID sent = (*env)->GetStaticMethodID(env, engine, "sent",
            "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;[B)V");
    (*env)->CallStaticVoidMethod(env, engine, sent, (*env)->NewStringUTF(env, name), command, params, data);
}

JNIEXPORT void JNICALL Java_jp_co_mellenex_fw_RPC_Send__JLjava_lang_String_2(JNIEnv *env, jobject thiz, jlong handle, jstring command) {
    record(env, handle, command, NULL, NULL);
}

JNIEXPORT void JNICALL Java_jp_co_mellenex_fw_RPC_Send__JLjava_lang_String_2_3Ljava_lang_String_2(JNIEnv *env, jobject thiz, jlong handle, jstring command, jobjectArray params) {
    record(env, handle, command, params, NULL);
}

JNIEXPORT void JNICALL Java_jp_co_mellenex_fw_RPC_Send__JLjava_lang_String_2_3Ljava_lang_String_2_3B(JNIEnv *env, jobject thiz, jlong handle, jstring command, jobjectArray params, jbyteArray data) {
    record(env, handle, command, params, data);
}

/* Delivers a command into the newest live channel of that name, as the engine does; false if there is none. */
JNIEXPORT jboolean JNICALL Java_engine_Engine_deliver(JNIEnv *env, jclass cls, jstring channel, jstring command, jobjectArray params, jbyteArray data) {
    const char *s = (*env)->GetStringUTFChars(env, channel, NULL);
    jobject rpc = NULL;
    long seq = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_CHANNELS; i++) {
        if (channels[i].rpc != NULL && strcmp(channels[i].name, s) == 0 && channels[i].seq > seq) {
            rpc = (*env)->NewLocalRef(env, channels[i].rpc);
            seq = channels[i].seq;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, channel, s);
    if (rpc == NULL)
        return JNI_FALSE;
    jclass rpcClass = (*env)->GetObjectClass(env, rpc);
    if (data != NULL) {
        jmethodID receive = (*env)->GetMethodID(env, rpcClass, "Receive", "(Ljava/lang/String;[Ljava/lang/String;[B)V");
        (*env)->CallVoidMethod(env, rpc, receive, command, params, data);
    } else if (params != NULL) {
        jmethodID receive = (*env)->GetMethodID(env, rpcClass, "Receive", "(Ljava/lang/String;[Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, rpc, receive, command, params);
    } else {
        jmethodID receive = (*env)->GetMethodID(env, rpcClass, "Receive", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, rpc, receive, command);
    }
    return JNI_TRUE;
}
