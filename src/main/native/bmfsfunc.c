/*
 * bmfsfunc native library (libbmfsfunc.so): the file natives of
 * com.syrerio.twg.libs.UNCFile over the POSIX file calls.  The path is the
 * UNCFile's getPath(); a UNC path is one that starts with two separators.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <stdio.h>
#include <dirent.h>
#include <sys/stat.h>
#include <sys/types.h>

/* path of a java.io.File, to be freed with releasePath */
static const char *getPath(JNIEnv *env, jobject file, jstring *jpath)
{
	jclass cls = (*env)->GetObjectClass(env, file);
	jmethodID mid = (*env)->GetMethodID(env, cls, "getPath", "()Ljava/lang/String;");
	if (mid == NULL)
		return NULL;
	*jpath = (jstring)(*env)->CallObjectMethod(env, file, mid);
	if (*jpath == NULL)
		return NULL;
	return (*env)->GetStringUTFChars(env, *jpath, NULL);
}

static void releasePath(JNIEnv *env, jstring jpath, const char *path)
{
	if (path != NULL)
		(*env)->ReleaseStringUTFChars(env, jpath, path);
}

/* stat of the file's path; 0 when it worked */
static int statPath(JNIEnv *env, jobject file, struct stat *st)
{
	jstring jpath;
	int rc = -1;
	const char *path = getPath(env, file, &jpath);
	if (path != NULL) {
		rc = stat(path, st);
		releasePath(env, jpath, path);
	}
	return rc;
}

/* access(2) on the file's path */
static jboolean accessPath(JNIEnv *env, jobject file, int mode)
{
	jstring jpath;
	jboolean rc = JNI_FALSE;
	const char *path = getPath(env, file, &jpath);
	if (path != NULL) {
		rc = access(path, mode) == 0 ? JNI_TRUE : JNI_FALSE;
		releasePath(env, jpath, path);
	}
	return rc;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_exists0_1unc(JNIEnv *env, jobject self)
{
	struct stat st;
	return statPath(env, self, &st) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_canWrite0_1unc(JNIEnv *env, jobject self)
{
	return accessPath(env, self, W_OK);
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_canRead0_1unc(JNIEnv *env, jobject self)
{
	return accessPath(env, self, R_OK);
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_isFile0_1unc(JNIEnv *env, jobject self)
{
	struct stat st;
	return (statPath(env, self, &st) == 0 && S_ISREG(st.st_mode)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_isDirectory0_1unc(JNIEnv *env, jobject self)
{
	struct stat st;
	return (statPath(env, self, &st) == 0 && S_ISDIR(st.st_mode)) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_isUNC(JNIEnv *env, jobject self)
{
	jstring jpath;
	jboolean rc = JNI_FALSE;
	const char *path = getPath(env, self, &jpath);
	if (path != NULL) {
		rc = (path[0] == '/' && path[1] == '/') ? JNI_TRUE : JNI_FALSE;
		releasePath(env, jpath, path);
	}
	return rc;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_isAbsolute0_1unc(JNIEnv *env, jobject self)
{
	jstring jpath;
	jboolean rc = JNI_FALSE;
	const char *path = getPath(env, self, &jpath);
	if (path != NULL) {
		rc = path[0] == '/' ? JNI_TRUE : JNI_FALSE;
		releasePath(env, jpath, path);
	}
	return rc;
}

/* last modification in milliseconds since the epoch, 0 when it cannot be read */
JNIEXPORT jlong JNICALL
Java_com_syrerio_twg_libs_UNCFile_lastModified0_1unc(JNIEnv *env, jobject self)
{
	struct stat st;
	if (statPath(env, self, &st) != 0)
		return 0;
	return (jlong)st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000;
}

/* length in bytes, 0 when it cannot be read */
JNIEXPORT jlong JNICALL
Java_com_syrerio_twg_libs_UNCFile_length0_1unc(JNIEnv *env, jobject self)
{
	struct stat st;
	if (statPath(env, self, &st) != 0)
		return 0;
	return (jlong)st.st_size;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_mkdir0_1unc(JNIEnv *env, jobject self)
{
	jstring jpath;
	jboolean rc = JNI_FALSE;
	const char *path = getPath(env, self, &jpath);
	if (path != NULL) {
		rc = mkdir(path, 0777) == 0 ? JNI_TRUE : JNI_FALSE;
		releasePath(env, jpath, path);
	}
	return rc;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_renameTo0_1unc(JNIEnv *env, jobject self, jobject dest)
{
	jstring jfrom, jto;
	jboolean rc = JNI_FALSE;
	const char *from, *to;

	if (dest == NULL)
		return JNI_FALSE;
	from = getPath(env, self, &jfrom);
	if (from == NULL)
		return JNI_FALSE;
	to = getPath(env, dest, &jto);
	if (to != NULL) {
		rc = rename(from, to) == 0 ? JNI_TRUE : JNI_FALSE;
		releasePath(env, jto, to);
	}
	releasePath(env, jfrom, from);
	return rc;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_delete0_1unc(JNIEnv *env, jobject self)
{
	jstring jpath;
	jboolean rc = JNI_FALSE;
	const char *path = getPath(env, self, &jpath);
	if (path != NULL) {
		rc = unlink(path) == 0 ? JNI_TRUE : JNI_FALSE;
		releasePath(env, jpath, path);
	}
	return rc;
}

JNIEXPORT jboolean JNICALL
Java_com_syrerio_twg_libs_UNCFile_rmdir0_1unc(JNIEnv *env, jobject self)
{
	jstring jpath;
	jboolean rc = JNI_FALSE;
	const char *path = getPath(env, self, &jpath);
	if (path != NULL) {
		rc = rmdir(path) == 0 ? JNI_TRUE : JNI_FALSE;
		releasePath(env, jpath, path);
	}
	return rc;
}

/* names in the directory without "." and "..", null when it is not a readable directory */
JNIEXPORT jobjectArray JNICALL
Java_com_syrerio_twg_libs_UNCFile_list0_1unc(JNIEnv *env, jobject self)
{
	jstring jpath;
	DIR *dir;
	struct dirent *ent;
	char **names = NULL;
	int count = 0, size = 0, i;
	jobjectArray result = NULL;
	jclass strcls;
	const char *path = getPath(env, self, &jpath);

	if (path == NULL)
		return NULL;
	dir = opendir(path);
	releasePath(env, jpath, path);
	if (dir == NULL)
		return NULL;
	while ((ent = readdir(dir)) != NULL) {
		if (strcmp(ent->d_name, ".") == 0 || strcmp(ent->d_name, "..") == 0)
			continue;
		if (count == size) {
			size = size ? size * 2 : 64;
			names = realloc(names, size * sizeof(char *));
		}
		names[count++] = strdup(ent->d_name);
	}
	closedir(dir);
	strcls = (*env)->FindClass(env, "java/lang/String");
	if (strcls != NULL)
		result = (*env)->NewObjectArray(env, count, strcls, NULL);
	for (i = 0; i < count; i++) {
		if (result != NULL) {
			jstring name = (*env)->NewStringUTF(env, names[i]);
			if (name == NULL)
				result = NULL;
			else {
				(*env)->SetObjectArrayElement(env, result, i, name);
				(*env)->DeleteLocalRef(env, name);
			}
		}
		free(names[i]);
	}
	free(names);
	return result;
}
