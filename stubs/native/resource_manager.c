/*
 * Stand-in for libresource_manager, the app's native resource plugin behind
 * ai.ling.luka.app.ResourceManager.ResourceManager (it runs a Lua script from the assets that
 * holds the app's strings and art). This plain stand-in reads no script: strings are empty,
 * colours are placeholders that tell the slots apart and keep text readable, feature numbers
 * leave the features on, and asset paths lead to the placeholder art shipped under
 * src/main/assets/plugins/ai_ling_luka_assets_app/<section>/<ID>.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_ai_ling_luka_app_ResourceManager_ResourceManager_##name

JNIEXPORT jlong JNICALL FN(loadPlugin)(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT void JNICALL FN(injectNativeRuntimeToPlugin)(JNIEnv *env, jobject self, jlong plugin) {
}

JNIEXPORT void JNICALL FN(requireAssetLuaFileWithBuffer)(JNIEnv *env, jobject self, jlong plugin,
                                                         jstring path, jobject assets) {
}

static unsigned hash(const char *s) {
    unsigned h = 5381;
    while (*s) h = h * 33 + (unsigned char) *s++;
    return h;
}

/* HSV with hue in degrees, saturation and value in 0-100 */
JNIEXPORT jdoubleArray JNICALL FN(color)(JNIEnv *env, jobject self, jlong plugin, jstring id,
                                         jstring section) {
    const char *name = (*env)->GetStringUTFChars(env, id, NULL);
    jdouble hsv[3] = {hash(name) % 360, 70, 80};
    if (strstr(name, "BACKGROUND") || strstr(name, "WHITE")) {
        hsv[1] = 4; hsv[2] = 98;
    } else if (strstr(name, "SEPARATE") || strstr(name, "GRAY")) {
        hsv[1] = 0; hsv[2] = strstr(name, "GRAY") ? 50 : 85;
    } else if ((strstr(name, "CONTENT") && !strstr(name, "EMPHASIS")) || strstr(name, "BLACK")
               || strstr(name, "DEFAULT") || strstr(name, "MASK")) {
        hsv[1] = 15; hsv[2] = 20;
    }
    (*env)->ReleaseStringUTFChars(env, id, name);
    jdoubleArray result = (*env)->NewDoubleArray(env, 3);
    (*env)->SetDoubleArrayRegion(env, result, 0, 3, hsv);
    return result;
}

JNIEXPORT jstring JNICALL FN(str)(JNIEnv *env, jobject self, jlong plugin, jstring id,
                                  jstring section) {
    if (section == NULL) return (*env)->NewStringUTF(env, "");
    const char *name = (*env)->GetStringUTFChars(env, id, NULL);
    const char *table = (*env)->GetStringUTFChars(env, section, NULL);
    char path[256];
    if (strcmp(table, "LottieString") == 0) snprintf(path, sizeof path, "lottie/%s", name);
    else if (strcmp(table, "VideoString") == 0) snprintf(path, sizeof path, "video/%s.mp4", name);
    else if (strcmp(table, "AudioString") == 0) snprintf(path, sizeof path, "audio/%s.mp3", name);
    else snprintf(path, sizeof path, "%s/%s.png", table, name);
    (*env)->ReleaseStringUTFChars(env, id, name);
    (*env)->ReleaseStringUTFChars(env, section, table);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jobject JNICALL FN(number)(JNIEnv *env, jobject self, jlong plugin, jstring id,
                                     jstring section) {
    jclass cls = (*env)->FindClass(env, "java/lang/Double");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", "(D)Ljava/lang/Double;");
    return (*env)->CallStaticObjectMethod(env, cls, valueOf, (jdouble) 1);
}
