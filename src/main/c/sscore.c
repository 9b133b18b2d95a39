/*
 * sscore: the app's native MIDI writer. writeToFile reads the pattern file that
 * LehraBoxLite.exportPattern writes (ints in native byte order) and writes the
 * standard MIDI file that it names, for the media player to play.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define TICKS_PER_BEAT 32
#define VELOCITY 100

typedef struct {
    unsigned char *data;
    size_t length, capacity;
} Track;

static void putByte(Track *track, int value)
{
    if (track->length == track->capacity) {
        track->capacity = track->capacity ? track->capacity * 2 : 4096;
        track->data = realloc(track->data, track->capacity);
    }
    track->data[track->length++] = (unsigned char) value;
}

/* A delta time, as a MIDI variable-length quantity. */
static void putDelta(Track *track, unsigned int ticks)
{
    unsigned char bytes[5];
    int n = 0;
    do {
        bytes[n++] = ticks & 0x7F;
        ticks >>= 7;
    } while (ticks);
    while (n > 1)
        putByte(track, bytes[--n] | 0x80);
    putByte(track, bytes[0]);
}

static void putEvent(Track *track, unsigned int delta, int status, int data1, int data2)
{
    putDelta(track, delta);
    putByte(track, status);
    putByte(track, data1);
    if (data2 >= 0)
        putByte(track, data2);
}

static void putTempo(Track *track, unsigned int delta, int bpm)
{
    int usPerBeat = 60000000 / bpm;
    putEvent(track, delta, 0xFF, 0x51, 3);
    putByte(track, usPerBeat >> 16);
    putByte(track, usPerBeat >> 8);
    putByte(track, usPerBeat);
}

static int readInt(FILE *in)
{
    int value = 0;
    if (fread(&value, sizeof value, 1, in) != 1)
        value = 0;
    return value;
}

static void readInts(FILE *in, int *values, int count)
{
    for (int i = 0; i < count; i++)
        values[i] = readInt(in);
}

static void put32(FILE *out, unsigned int value)
{
    fputc(value >> 24, out);
    fputc(value >> 16, out);
    fputc(value >> 8, out);
    fputc(value, out);
}

/*
 * Pattern file: path length, path, riyaz flag, program, pair count, (pitch,
 * duration) pairs, note count, tempo count, tempos, beat lengths. Each tempo
 * step plays the pattern as many times as its beat length says; durations are
 * in TICKS_PER_BEAT ticks to the beat and a pitch of -1 is a rest.
 */
JNIEXPORT void JNICALL Java_com_britevik_LehraBoxLite_LehraBoxLite_writeToFile(
        JNIEnv *env, jobject self, jstring patternFileName)
{
    const char *patternPath = (*env)->GetStringUTFChars(env, patternFileName, NULL);
    FILE *in = fopen(patternPath, "rb");
    (*env)->ReleaseStringUTFChars(env, patternFileName, patternPath);
    if (in == NULL)
        return;

    int pathLength = readInt(in);
    char *midiPath = calloc(pathLength + 1, 1);
    if (fread(midiPath, 1, pathLength, in) != (size_t) pathLength)
        pathLength = 0;
    readInt(in); /* riyaz flag: the tempo steps below already say it all */
    int program = readInt(in);
    int pairCount = readInt(in);
    int *pairs = malloc(sizeof(int) * (pairCount + 1));
    readInts(in, pairs, pairCount);
    readInt(in); /* note count: pairCount / 2 */
    int stepCount = readInt(in);
    int *tempos = malloc(sizeof(int) * (stepCount + 1));
    int *lengths = malloc(sizeof(int) * (stepCount + 1));
    readInts(in, tempos, stepCount);
    readInts(in, lengths, stepCount);
    fclose(in);

    Track track = { NULL, 0, 0 };
    unsigned int pending = 0; /* ticks of rest before the next event */
    putEvent(&track, 0, 0xC0, program & 0x7F, -1);
    for (int step = 0; step < stepCount; step++) {
        putTempo(&track, pending, tempos[step]);
        pending = 0;
        for (int cycle = 0; cycle < lengths[step]; cycle++) {
            for (int i = 0; i + 1 < pairCount; i += 2) {
                int pitch = pairs[i], duration = pairs[i + 1];
                if (pitch == -1) {
                    pending += duration;
                    continue;
                }
                putEvent(&track, pending, 0x90, pitch, VELOCITY);
                putEvent(&track, duration, 0x80, pitch, 0);
                pending = 0;
            }
        }
    }
    putEvent(&track, pending, 0xFF, 0x2F, 0);

    FILE *out = pathLength > 0 ? fopen(midiPath, "wb") : NULL;
    if (out != NULL) {
        fputs("MThd", out);
        put32(out, 6);
        put32(out, 1); /* format 0, one track */
        fputc(0, out);
        fputc(TICKS_PER_BEAT, out);
        fputs("MTrk", out);
        put32(out, track.length);
        fwrite(track.data, 1, track.length, out);
        fclose(out);
    }
    free(track.data);
    free(lengths);
    free(tempos);
    free(pairs);
    free(midiPath);
}
