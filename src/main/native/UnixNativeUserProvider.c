/*
 * UnixNativeUserProvider native library (libUnixNativeUserProvider.so): the
 * system's own crypt(3) for com.syrerio.twg.libs.unix.UnixNativeUserProvider,
 * so that every hash method the system writes (yescrypt, SHA-512/256, MD5,
 * DES) can be checked.
 */
#include <jni.h>
#include <stdlib.h>
#include <crypt.h>

/*
 * Returns the hash of password with the method and salt of setting (a shadow
 * hash), or null when the method is unknown or the password cannot be hashed.
 */
JNIEXPORT jstring JNICALL
Java_com_syrerio_twg_libs_unix_UnixNativeUserProvider_nativeCrypt(JNIEnv *env, jclass cls, jstring password, jstring setting)
{
	const char *cpassword;
	const char *csetting;
	struct crypt_data *data;
	const char *hash = NULL;
	jstring result = NULL;

	cpassword = (*env)->GetStringUTFChars(env, password, NULL);
	if (cpassword == NULL)
		return NULL;
	csetting = (*env)->GetStringUTFChars(env, setting, NULL);
	data = calloc(1, sizeof(struct crypt_data));
	if (csetting != NULL && data != NULL)
		hash = crypt_r(cpassword, csetting, data);
	if (hash != NULL && hash[0] != '*')
		result = (*env)->NewStringUTF(env, hash);
	free(data);
	if (csetting != NULL)
		(*env)->ReleaseStringUTFChars(env, setting, csetting);
	(*env)->ReleaseStringUTFChars(env, password, cpassword);
	return result;
}
