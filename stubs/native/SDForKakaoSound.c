/*
 * Stand-in for libSDForKakaoSound, the native sound library behind com.landetix.sound.Sound
 * (the library, libogg and libvorbis are not in the project). It plays nothing: it keeps the state
 * that the calls imply (effects loaded per slot, what is playing, the background music, the effect
 * and music volumes) and, when the system property landetix.sound.log names a file, appends one line per
 * call to it, so that a test can see what the game asked for.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define SLOTS 400

static int effect_size[SLOTS];     /* bytes of the effect loaded in a slot, 0 = empty */
static int effect_playing[SLOTS];
static int back_size, back_playing;
static int effect_volume = 100, music_volume = 100;
static int destroyed;
static FILE *log_file;

static void say(JNIEnv *env, const char *format, int a, int b) {
    if (!log_file) {
        jclass system = (*env)->FindClass(env, "java/lang/System");
        jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "landetix.sound.log"));
        if (path) {
            const char *p = (*env)->GetStringUTFChars(env, path, 0);
            log_file = fopen(p, "a");
            (*env)->ReleaseStringUTFChars(env, path, p);
        }
    }
    if (log_file) {
        fprintf(log_file, format, a, b);
        fputc('\n', log_file);
        fflush(log_file);
    }
}

static int valid(int n) { return n >= 0 && n < SLOTS; }

JNIEXPORT jint JNICALL Java_com_landetix_sound_Sound_nativeInit(JNIEnv *env, jclass c) {
    if (log_file)
        fclose(log_file);
    log_file = NULL; /* the log property is read again */
    destroyed = 0;
    say(env, "init", 0, 0);
    return 0;
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeAllPlayerStop(JNIEnv *env, jclass c) {
    memset(effect_playing, 0, sizeof effect_playing);
    back_playing = 0;
    say(env, "stop all", 0, 0);
}

/* One tick: the effects started since the last tick have played out. */
JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeSoundLoop(JNIEnv *env, jclass c) {
    memset(effect_playing, 0, sizeof effect_playing);
}

JNIEXPORT jint JNICALL Java_com_landetix_sound_Sound_nativeLoadEffSound(JNIEnv *env, jclass c, jbyteArray data, jint n) {
    if (!valid(n) || data == NULL)
        return -1;
    effect_size[n] = (*env)->GetArrayLength(env, data);
    say(env, "load effect %d (%d bytes)", n, effect_size[n]);
    return n;
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeDeleteEffSound(JNIEnv *env, jclass c, jint n) {
    if (valid(n)) {
        effect_size[n] = 0;
        effect_playing[n] = 0;
    }
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativePlayEffSound(JNIEnv *env, jclass c, jint n) {
    if (valid(n) && effect_size[n] > 0) {
        effect_playing[n] = 1;
        say(env, "play effect %d at volume %d", n, effect_volume);
    } else {
        say(env, "play effect %d: not loaded", n, 0);
    }
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeStopEffSound(JNIEnv *env, jclass c, jint n) {
    if (valid(n))
        effect_playing[n] = 0;
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeLoadBackSound(JNIEnv *env, jclass c, jbyteArray data) {
    back_size = data ? (*env)->GetArrayLength(env, data) : 0;
    back_playing = 0;
    say(env, "load music (%d bytes)", back_size, 0);
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeDeleteBackSound(JNIEnv *env, jclass c) {
    back_size = back_playing = 0;
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativePlayBackSound(JNIEnv *env, jclass c) {
    back_playing = back_size > 0;
    say(env, back_playing ? "play music at volume %d" : "play music: none loaded", music_volume, 0);
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeStopBackSound(JNIEnv *env, jclass c) {
    back_playing = 0;
}

/* Sound.SetVolume(music, effects) hands them on as (effects, music): the settings keep the music
   volume in options[1] and the effect volume in options[2], 0..100. */
JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeSetVolume(JNIEnv *env, jclass c, jint effects, jint music) {
    effect_volume = effects;
    music_volume = music;
    say(env, "volume effects %d music %d", effects, music);
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeAllDeleteSound(JNIEnv *env, jclass c) {
    memset(effect_size, 0, sizeof effect_size);
    memset(effect_playing, 0, sizeof effect_playing);
    back_size = back_playing = 0;
    destroyed = 1;
    say(env, "delete all", 0, 0);
}

JNIEXPORT void JNICALL Java_com_landetix_sound_Sound_nativeFlashEffSound(JNIEnv *env, jclass c, jbyteArray data) {
    say(env, "play clip (%d bytes)", data ? (*env)->GetArrayLength(env, data) : 0, 0);
}

JNIEXPORT jboolean JNICALL Java_com_landetix_sound_Sound_nativeIsAllDestroy(JNIEnv *env, jclass c) {
    return destroyed ? JNI_TRUE : JNI_FALSE;
}
