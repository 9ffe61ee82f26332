/*
 * Stand-in for the device's native library libmutils (com.dorvaza.jni.MUtils, not available):
 * the serial number is this machine's id (/etc/machine-id, first 16 characters; null when it
 * cannot be read), and uartOpen opens a serial device raw at the given baud rate.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_dorvaza_jni_MUtils_getSerialNumber(JNIEnv *env, jobject self) {
    char id[17] = { 0 };
    FILE *file = fopen("/etc/machine-id", "r");
    if (file == NULL) {
        return NULL;
    }
    size_t read = fread(id, 1, 16, file);
    fclose(file);
    return read == 16 ? (*env)->NewStringUTF(env, id) : NULL;
}

static speed_t speedOf(jint baudrate) {
    switch (baudrate) {
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return B115200;
    }
}

JNIEXPORT jobject JNICALL Java_com_dorvaza_jni_MUtils_uartOpen(JNIEnv *env, jobject self, jstring path, jint baudrate) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDWR | O_NOCTTY);
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), "cannot open serial port");
        return NULL;
    }
    struct termios options;
    if (tcgetattr(fd, &options) == 0) {
        cfmakeraw(&options);
        cfsetispeed(&options, speedOf(baudrate));
        cfsetospeed(&options, speedOf(baudrate));
        tcsetattr(fd, TCSANOW, &options);
    }
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject descriptor = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, descriptor, (*env)->GetFieldID(env, cls, "fd", "I"), fd);
    return descriptor;
}
