/*
 * The app's own JNI library. stringFromURL gives the cross-promotion URL: here it is read from the
 * PROMO_URL setting (null when unset), which points the app at a server on this machine.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_zalsaren_photoframes_utils_AppsRetriever_stringFromURL(JNIEnv *env, jclass clazz) {
    const char *url = getenv("PROMO_URL");
    return url == NULL ? NULL : (*env)->NewStringUTF(env, url);
}
