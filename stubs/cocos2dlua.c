/* Stand-in for the cocos2d-x engine's native library cocos2dlua: prints what the game's Lua would get. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_mobi_welvebex_GameActivity_nativeSdkLoginBackCallLua(JNIEnv *env, jclass cls, jstring transo) {
    const char *text = (*env)->GetStringUTFChars(env, transo, NULL);
    fprintf(stderr, "nativeSdkLoginBackCallLua: %s\n", text);
    fflush(stderr);
    (*env)->ReleaseStringUTFChars(env, transo, text);
}
