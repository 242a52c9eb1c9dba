/*
 * Stand-in for the native multipart parser that MultiPartClient loads. The app calls none of its
 * natives (MultiPartClient parses parts in Java with AudioInputStream), so it only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
