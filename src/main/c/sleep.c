/*
 * libsleep: the sleep calculation behind clib.SleepManager.getSleppArea(int[] values, int length).
 *
 * In:  one motion value per minute, two days back to back (index 0-1439 the day before,
 *      1440-2879 the day shown). A value of 0 or 1 means "no reading": 0 fills a day without
 *      a history record, 1 fills minutes the band has not sent (TodayDataManager.loadMotion).
 * Out: a java.util.ArrayList of model.SleepObject runs covering every minute, with
 *      startPosition = first minute, endPosition = the minute after the last (end - start =
 *      minutes), and type as the Sport tab labels it:
 *      1 睡眠 sleep, 2 清醒 awake, 3 运动 moving, 4 摘下 no reading (the callers skip it),
 *      5 高活动量 high activity.
 *
 * Rule: each worn minute takes the mean of the worn values in the 5 minutes around it; a mean
 * up to 20000 is still (SleepDetailHelper shows single minutes over 20000 as restless), up to
 * 100000 awake, up to 300000 moving, above that high activity. A still run of at least 30
 * minutes is sleep; sleeps split by at most 15 worn minutes are one sleep (the break stays
 * inside, where the detail screen shows it as restless). Sleep thus begins at the first and ends
 * after the last still minute. Still minutes outside sleep count as awake.
 */
#include <jni.h>
#include <stdlib.h>

#define NO_READING  1
#define STILL_MAX   20000
#define AWAKE_MAX   100000
#define MOVING_MAX  300000
#define HALF_WINDOW 2
#define MIN_SLEEP   30
#define MAX_BREAK   15

#define STILL 0
#define SLEEP 1
#define AWAKE 2
#define MOVING 3
#define OFF 4
#define HIGH 5

static void stage(const jint *v, int n, int *type)
{
    int i, j, run = -1, last_end = -1;

    for (i = 0; i < n; i++) {
        long long sum = 0;
        int count = 0;
        if (v[i] <= NO_READING) {
            type[i] = OFF;
            continue;
        }
        for (j = i - HALF_WINDOW; j <= i + HALF_WINDOW; j++) {
            if (j >= 0 && j < n && v[j] > NO_READING) {
                sum += v[j];
                count++;
            }
        }
        sum /= count;
        type[i] = sum <= STILL_MAX ? STILL : sum <= AWAKE_MAX ? AWAKE : sum <= MOVING_MAX ? MOVING : HIGH;
    }

    /* still runs of MIN_SLEEP minutes become sleep, joined over short worn breaks */
    for (i = 0; i <= n; i++) {
        if (i < n && type[i] == STILL) {
            if (run < 0)
                run = i;
            continue;
        }
        if (run >= 0 && i - run >= MIN_SLEEP) {
            int from = run;
            if (last_end >= 0 && run - last_end <= MAX_BREAK) {
                for (j = last_end; j < run && type[j] != OFF; j++)
                    ;
                if (j == run)
                    from = last_end;
            }
            for (j = from; j < i; j++)
                type[j] = SLEEP;
            last_end = i;
        }
        run = -1;
    }
    for (i = 0; i < n; i++)
        if (type[i] == STILL)
            type[i] = AWAKE;
}

JNIEXPORT jobject JNICALL
Java_com_melrotro_android_vibyte_clib_SleepManager_getSleppArea___3II(JNIEnv *env, jclass cls,
                                                                      jintArray values, jint length)
{
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jclass sleepClass = (*env)->FindClass(env, "com/melrotro/android/vibyte/model/SleepObject");
    jmethodID listInit, listAdd, sleepInit;
    jfieldID typeField, startField, endField;
    jobject list;
    jint *v;
    int *type;
    int n, i, start;

    if (listClass == NULL || sleepClass == NULL)
        return NULL;
    listInit = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    listAdd = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    sleepInit = (*env)->GetMethodID(env, sleepClass, "<init>", "()V");
    typeField = (*env)->GetFieldID(env, sleepClass, "type", "I");
    startField = (*env)->GetFieldID(env, sleepClass, "startPosition", "I");
    endField = (*env)->GetFieldID(env, sleepClass, "endPosition", "I");
    list = (*env)->NewObject(env, listClass, listInit);
    if (list == NULL || values == NULL)
        return list;

    n = (*env)->GetArrayLength(env, values);
    if (length < n)
        n = length > 0 ? length : 0;
    if (n == 0)
        return list;
    v = (*env)->GetIntArrayElements(env, values, NULL);
    type = malloc(n * sizeof(int));
    if (v == NULL || type == NULL) {
        if (v != NULL)
            (*env)->ReleaseIntArrayElements(env, values, v, JNI_ABORT);
        free(type);
        return list;
    }
    stage(v, n, type);
    (*env)->ReleaseIntArrayElements(env, values, v, JNI_ABORT);

    for (start = 0, i = 1; i <= n; i++) {
        if (i < n && type[i] == type[start])
            continue;
        jobject s = (*env)->NewObject(env, sleepClass, sleepInit);
        (*env)->SetIntField(env, s, typeField, type[start]);
        (*env)->SetIntField(env, s, startField, start);
        (*env)->SetIntField(env, s, endField, i);
        (*env)->CallBooleanMethod(env, list, listAdd, s);
        (*env)->DeleteLocalRef(env, s);
        start = i;
    }
    free(type);
    return list;
}
