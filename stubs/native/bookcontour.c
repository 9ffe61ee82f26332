/*
 * Stand-in for the native book-contour library behind ai.ling.cv.CVBookContour (not available):
 * the contour is the frame inset by a tenth of its size on each side, and the transform is a plain
 * crop of the corners' bounding box, converted from NV21 to ARGB.
 */
#include <jni.h>

static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

JNIEXPORT jint JNICALL Java_ai_ling_cv_CVBookContour_getBookContourInfo(JNIEnv *env, jobject self,
        jbyteArray data, jint width, jint height, jint mode, jint rotation, jintArray corners) {
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < width * height * 3 / 2
            || (*env)->GetArrayLength(env, corners) < 8) {
        return -1;
    }
    jint left = width / 10, top = height / 10, right = width - width / 10, bottom = height - height / 10;
    jint points[8] = { left, top, right, top, right, bottom, left, bottom };
    (*env)->SetIntArrayRegion(env, corners, 0, 8, points);
    return 0;
}

JNIEXPORT jint JNICALL Java_ai_ling_cv_CVBookContour_getTransformImageYUV(JNIEnv *env, jobject self,
        jbyteArray data, jint width, jint height, jint mode, jintArray corners, jobject info) {
    if ((*env)->GetArrayLength(env, corners) < 8 || (*env)->GetArrayLength(env, data) < width * height * 3 / 2) {
        return -1;
    }
    jint p[8];
    (*env)->GetIntArrayRegion(env, corners, 0, 8, p);
    int left = p[0], top = p[1], right = p[0], bottom = p[1];
    for (int i = 0; i < 8; i += 2) {
        if (p[i] < left) left = p[i];
        if (p[i] > right) right = p[i];
        if (p[i + 1] < top) top = p[i + 1];
        if (p[i + 1] > bottom) bottom = p[i + 1];
    }
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right > width) right = width;
    if (bottom > height) bottom = height;
    int w = right - left, h = bottom - top;
    jclass cls = (*env)->GetObjectClass(env, info);
    jfieldID imageField = (*env)->GetFieldID(env, cls, "m_image_data", "[I");
    jintArray image = (jintArray) (*env)->GetObjectField(env, info, imageField);
    if (w <= 0 || h <= 0 || image == NULL || (*env)->GetArrayLength(env, image) < w * h) {
        return -1;
    }
    jbyte *yuv = (*env)->GetByteArrayElements(env, data, NULL);
    jint *out = (*env)->GetIntArrayElements(env, image, NULL);
    const unsigned char *y = (const unsigned char *) yuv, *vu = y + width * height;
    for (int row = 0; row < h; row++) {
        for (int col = 0; col < w; col++) {
            int x = left + col, yy = top + row;
            int c = y[yy * width + x] - 16;
            int uvIndex = (yy / 2) * width + (x & ~1);
            int v = vu[uvIndex] - 128, u = vu[uvIndex + 1] - 128;
            int r = clamp((298 * c + 409 * v + 128) >> 8);
            int g = clamp((298 * c - 100 * u - 208 * v + 128) >> 8);
            int b = clamp((298 * c + 516 * u + 128) >> 8);
            out[row * w + col] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
        }
    }
    (*env)->ReleaseIntArrayElements(env, image, out, 0);
    (*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "m_nWidth", "I"), w);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "m_nHeight", "I"), h);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "m_nChannels", "I"), 4);
    return 0;
}
