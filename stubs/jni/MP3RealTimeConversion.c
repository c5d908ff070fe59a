/*
 * Plain stand-in for the MP3RealTimeConversion JNI library (entity/SoundRealTimeConversion), whose
 * C sources are not in the project: nothing is encoded to MP3. setOutputFilePath opens the file
 * and writes a WAV header, output appends the whole buffer it is given (its int argument is not
 * used: SoundService passes 0), and closeAll writes the final lengths and closes the file, so the
 * file holds the 16 kHz mono 16-bit PCM in a WAV container that a phone's player can play. One
 * file is open at a time. getOutputFilePath is called by nothing and is left unwritten.
 */
#include <jni.h>
#include <stdio.h>

static FILE *file;
static unsigned int length;

static void header(unsigned int dataLength)
{
    unsigned char h[44] = {
        'R','I','F','F', 0,0,0,0, 'W','A','V','E', 'f','m','t',' ', 16,0,0,0, 1,0, 1,0,
        0x80,0x3e,0,0, 0,0x7d,0,0, 2,0, 16,0, 'd','a','t','a', 0,0,0,0 };
    unsigned int riff = dataLength + 36;
    for (int b = 0; b < 4; b++) {
        h[4 + b] = (riff >> (8 * b)) & 0xff;
        h[40 + b] = (dataLength >> (8 * b)) & 0xff;
    }
    fwrite(h, 1, 44, file);
}

JNIEXPORT void JNICALL
Java_com_elranor_skyisland_entity_SoundRealTimeConversion_setOutputFilePath(JNIEnv *env, jobject obj,
                                                                            jstring path, jint i)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    file = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    length = 0;
    if (file) header(0);
}

JNIEXPORT void JNICALL
Java_com_elranor_skyisland_entity_SoundRealTimeConversion_output(JNIEnv *env, jobject obj,
                                                                 jbyteArray buffer, jint read)
{
    if (!file) return;
    jsize n = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    fwrite(bytes, 1, n, file);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    length += n;
}

JNIEXPORT void JNICALL
Java_com_elranor_skyisland_entity_SoundRealTimeConversion_closeAll(JNIEnv *env, jobject obj, jint i)
{
    if (!file) return;
    fseek(file, 0, SEEK_SET);
    header(length);
    fclose(file);
    file = NULL;
}
