/*
 * Stand-in for the game's native library "game" (the cocos2d-x game itself is not here).
 * It holds the natives of CommonActivity that the Java side calls; each one prints its
 * name and arguments on stderr (through System.err, so the JVM's own stream carries it),
 * which is what "the game is told" means in this build.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_uc108_mobile_common_CommonActivity_##name

static void tell(JNIEnv *env, const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof(line), format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
	jobject err = (*env)->GetStaticObjectField(env, system, errField);
	jclass stream = (*env)->GetObjectClass(env, err);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

NATIVE(batteryChangeNotify)(JNIEnv *env, jclass cls, jint level, jint status)
{
	tell(env, "game: batteryChangeNotify %d %d", level, status);
}

NATIVE(wifiChangeNotify)(JNIEnv *env, jclass cls, jint level, jint state)
{
	tell(env, "game: wifiChangeNotify %d %d", level, state);
}

NATIVE(nativeFeedBackNotify)(JNIEnv *env, jclass cls)
{
	tell(env, "game: nativeFeedBackNotify");
}

NATIVE(nativeGoBack)(JNIEnv *env, jclass cls)
{
	tell(env, "game: nativeGoBack");
}

NATIVE(nativeGoPayLayer)(JNIEnv *env, jclass cls)
{
	tell(env, "game: nativeGoPayLayer");
}

NATIVE(nativeHideProgressDialog)(JNIEnv *env, jclass cls)
{
	tell(env, "game: nativeHideProgressDialog");
}

NATIVE(onPatchFinishedNotify)(JNIEnv *env, jclass cls, jint result, jstring info)
{
	const char *path = (*env)->GetStringUTFChars(env, info, NULL);
	tell(env, "game: onPatchFinishedNotify %d %s", result, path);
	(*env)->ReleaseStringUTFChars(env, info, path);
}
