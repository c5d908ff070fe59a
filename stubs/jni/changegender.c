/*
 * Plain stand-in for the changegender JNI library (util/ChangeGender), whose C sources are not in
 * the project: no voice change is applied. Its one method returns the first `length` samples,
 * unchanged. (The Java method's name holds underscores, which JNI writes as "_1".)
 */
#include <jni.h>

JNIEXPORT jshortArray JNICALL
Java_com_elranor_skyisland_util_ChangeGender_Java_1com_1elranor_1skyisland_1util_1ChangeGender_1processShort(
        JNIEnv *env, jclass cls, jshortArray buffer, jint length, jint sampleRate, jint position)
{
    jshortArray out = (*env)->NewShortArray(env, length);
    jshort *in = (*env)->GetShortArrayElements(env, buffer, NULL);
    (*env)->SetShortArrayRegion(env, out, 0, length, in);
    (*env)->ReleaseShortArrayElements(env, buffer, in, JNI_ABORT);
    return out;
}
