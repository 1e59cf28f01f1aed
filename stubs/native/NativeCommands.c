/*
 * Stand-in for the NativeCommands native library (libNativeCommands.so) of
 * com.syrerio.twg.libs.unix.NativeCommands: machine power control is a
 * device that is not here.  Each call reports the request on standard error
 * and returns 0 (request taken) without shutting down or rebooting anything.
 */
#include <jni.h>
#include <stdio.h>

static jlong report(const char *request, jboolean forced)
{
	fprintf(stderr, "NativeCommands stand-in: %s requested (forced=%s); machine power control is not available, nothing done\n",
		request, forced ? "true" : "false");
	fflush(stderr);
	return 0;
}

JNIEXPORT jlong JNICALL
Java_com_syrerio_twg_libs_unix_NativeCommands_ShutdownJNI(JNIEnv *env, jclass cls, jboolean forced)
{
	return report("shutdown", forced);
}

JNIEXPORT jlong JNICALL
Java_com_syrerio_twg_libs_unix_NativeCommands_RebootJNI(JNIEnv *env, jclass cls, jboolean forced)
{
	return report("reboot", forced);
}
