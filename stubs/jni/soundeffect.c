/*
 * Plain stand-in for the soundeffect JNI library (util/LittleEndian), whose C sources are not in
 * the project: no voice effect is applied. setSideShort keeps nothing; processShort returns the
 * first `length` samples as 16-bit little-endian bytes, unchanged whatever the effect.
 * processFile is called by nothing and is left unwritten.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_elranor_skyisland_util_LittleEndian_setSideShort(JNIEnv *env, jclass cls, jshortArray side)
{
}

JNIEXPORT jbyteArray JNICALL
Java_com_elranor_skyisland_util_LittleEndian_processShort(JNIEnv *env, jobject obj, jshortArray buffer,
                                                          jint length, jint fx)
{
    jshort *in = (*env)->GetShortArrayElements(env, buffer, NULL);
    jbyteArray out = (*env)->NewByteArray(env, length * 2);
    jbyte *bytes = (*env)->GetByteArrayElements(env, out, NULL);
    for (jint i = 0; i < length; i++) {
        bytes[i * 2] = (jbyte) (in[i] & 0xff);
        bytes[i * 2 + 1] = (jbyte) ((in[i] >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, out, bytes, 0);
    (*env)->ReleaseShortArrayElements(env, buffer, in, JNI_ABORT);
    return out;
}
