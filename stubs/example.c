/*
 * Stand-in for FMOD's native side: the app's native layer ("example") over the FMOD engine, which
 * cannot be had here. It binds the natives that com.dravoria.voicechanger.MainActivity calls.
 * Nothing is heard and no effect is rendered: playSound toggles a stand-in speaker and says so on
 * stderr, saveSound writes the recording's audio unchanged into the file asked for, and the rest
 * do nothing beyond silencing the speaker.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

#define JNI_METHOD(name) Java_com_dravoria_voicechanger_MainActivity_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char recordFile[4096];
static int playing;

static const char *effectName(int value) {
    static const char *names[] = {"normal", "drunk", "cave", "monster", "squirrel", "helium",
            "hexafluoride", "murf", "robot", "chorus", "death", "fast", "backwards", "kid",
            "alien", "bathroom", "bee", "old radio", "underwater", "fan", "telephone", "space",
            "low battery", "wolf"};
    int index = value % 100;
    return index >= 0 && index < 24 ? names[index] : "unknown";
}

/* The engine's update loop is not rebuilt: main only keeps the recording's path. */
JNIEXPORT void JNICALL JNI_METHOD(main)(JNIEnv *env, jobject thiz, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    snprintf(recordFile, sizeof recordFile, "%s", chars);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL JNI_METHOD(playSound)(JNIEnv *env, jobject thiz, jint value) {
    pthread_mutex_lock(&lock);
    playing = !playing;
    fprintf(stderr, "engine stand-in: %s effect %d (%s) of %s\n", playing ? "plays" : "stops",
            value, effectName(value), recordFile);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL JNI_METHOD(saveSound)(JNIEnv *env, jobject thiz, jint value, jstring file) {
    const char *target = (*env)->GetStringUTFChars(env, file, NULL);
    pthread_mutex_lock(&lock);
    FILE *in = fopen(recordFile, "rb");
    FILE *out = fopen(target, "wb");
    int ok = in && out;
    if (ok) {
        char buffer[8192];
        size_t n;
        while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
            fwrite(buffer, 1, n, out);
        }
    }
    fprintf(stderr, "engine stand-in: saves effect %d (%s) of %s to %s%s\n", value,
            effectName(value), recordFile, target, ok ? "" : " (failed)");
    if (in) fclose(in);
    if (out) fclose(out);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, file, target);
}

/* Stopping sounds ends the stand-in speaker; the rest tunes or steers an engine that is not here. */
JNIEXPORT void JNICALL JNI_METHOD(releaseSound)(JNIEnv *env, jobject thiz) { playing = 0; }
JNIEXPORT void JNICALL JNI_METHOD(release)(JNIEnv *env, jobject thiz) { playing = 0; }
JNIEXPORT void JNICALL JNI_METHOD(releaseSave)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL JNI_METHOD(updateFreq)(JNIEnv *env, jobject thiz, jint value) {}
JNIEXPORT void JNICALL JNI_METHOD(updateFreqSave)(JNIEnv *env, jobject thiz, jint value) {}
JNIEXPORT void JNICALL JNI_METHOD(setStateCreate)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL JNI_METHOD(setStateStart)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL JNI_METHOD(setStateStop)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL JNI_METHOD(setStateDestroy)(JNIEnv *env, jobject thiz) {}
