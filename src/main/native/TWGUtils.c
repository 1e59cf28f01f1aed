/*
 * TWGUtils native library (libTWGUtils.so): the process environment for
 * com.syrerio.twg.libs.TWGUtils.
 */
#include <jni.h>
#include <stdlib.h>

/*
 * Returns the value of the environment variable name, or null when it is not set.
 */
JNIEXPORT jstring JNICALL
Java_com_syrerio_twg_libs_TWGUtils_NativeGetEnvVarValue(JNIEnv *env, jclass cls, jstring name)
{
	const char *cname;
	const char *value;

	if (name == NULL)
		return NULL;
	cname = (*env)->GetStringUTFChars(env, name, NULL);
	if (cname == NULL)
		return NULL;
	value = getenv(cname);
	(*env)->ReleaseStringUTFChars(env, name, cname);
	if (value == NULL)
		return NULL;
	return (*env)->NewStringUTF(env, value);
}
