/* Stand-in for the cocos2d-x engine's native library cocos2dlua: prints what the game's Lua would get. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_mobi_welvebex_GameActivity_nativeSdkLoginBackCallLua(JNIEnv *env, jclass cls, jstring userInfo) {
    const char *text = (*env)->GetStringUTFChars(env, userInfo, NULL);
    fprintf(stderr, "nativeSdkLoginBackCallLua: %s\n", text);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, userInfo, text);
}
