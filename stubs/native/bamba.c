/*
 * Stand-in for BambaPlugin's native side (the media player), as no player exists here: every call
 * prints one line; clocks per id; heartbeat threads, events and alarms go back to the plug-in.
 */
#include "npstub.h"

typedef struct Player {
    int id, ref, firstref, hasref, srcshift, srcref, srcfirstref, hassrcref, events;
    long long start;
    struct Player *next;
} Player;

static Player *players;
static JavaVM *vm;

static Player *player(int id)
{
    pthread_mutex_lock(&lock);
    Player *p = players;
    while (p && p->id != id)
        p = p->next;
    if (!p) {
        p = calloc(1, sizeof *p);
        p->id = id;
        p->start = now_ms();
        p->next = players;
        players = p;
    }
    pthread_mutex_unlock(&lock);
    return p;
}

static int device(Player *p) { return (int) (now_ms() - p->start); }
static int srcdevice(Player *p) { return device(p) + p->srcshift; }

static jfieldID field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    return f;
}

static int flag(JNIEnv *env, jobject o, const char *name) { return (*env)->GetBooleanField(env, o, field(env, o, name, "Z")); }
static void raise_flag(JNIEnv *env, jobject o, const char *name) { (*env)->SetBooleanField(env, o, field(env, o, name, "Z"), JNI_TRUE); }
static void set(JNIEnv *env, jobject o, const char *name, int v) { (*env)->SetIntField(env, o, field(env, o, name, "I"), v); }

/* prints the call; on an id registered for events, waits for the last event to be read and posts this one */
static jboolean control(JNIEnv *env, jobject self, int id, int type, const char *line)
{
    say(env, "%s", line);
    if (player(id)->events) {
        pthread_mutex_lock(&lock);
        for (int i = 0; i < 1000 && flag(env, self, "evreadFlag"); i++)
            usleep(1000);
        set(env, self, "type", type);
        set(env, self, "value", id);
        jstring data = (*env)->NewStringUTF(env, line);
        (*env)->SetObjectField(env, self, field(env, self, "data", "Ljava/lang/String;"), data);
        raise_flag(env, self, "evreadFlag");
        pthread_mutex_unlock(&lock);
    }
    return JNI_TRUE;
}

#define CONTROL(type, id, ...) char line[1024]; snprintf(line, sizeof line, __VA_ARGS__); return control(env, self, id, type, line)
#define NATIVE(type, name, ...) JNIEXPORT type JNICALL Java_BambaPlugin_##name(JNIEnv *env, jobject self, __VA_ARGS__)

NATIVE(jboolean, play, jint id) { CONTROL(1, id, "play(%d)", id); }
NATIVE(jboolean, rewind, jint id) { CONTROL(2, id, "rewind(%d)", id); }
NATIVE(jboolean, pause, jint id) { CONTROL(3, id, "pause(%d)", id); }
NATIVE(jboolean, stop, jint id) { CONTROL(4, id, "stop(%d)", id); }
NATIVE(jboolean, seek, jint id, jint time, jboolean flag) { CONTROL(5, id, "seek(%d, %d, %d)", id, time, flag); }
NATIVE(jboolean, setURL, jint id, jstring url, jboolean flag, jint option, jint start)
{
    char buf[512];
    CONTROL(6, id, "setURL(%d, %s, %d, %d, %d)", id, text(env, url, buf, sizeof buf), flag, option, start);
}
NATIVE(jboolean, setvolume, jint id, jshort vol, jint op) { CONTROL(7, id, "setvolume(%d, %d, %d)", id, vol, op); }
NATIVE(jboolean, togglesocks, jint id) { CONTROL(8, id, "togglesocks(%d)", id); }
NATIVE(jboolean, f2x, jint id) { CONTROL(9, id, "f2x(%d)", id); }
NATIVE(jboolean, movewindow, jint id, jint x, jint y) { CONTROL(10, id, "movewindow(%d, %d, %d)", id, x, y); }
NATIVE(jboolean, freeWindow, jint id) { CONTROL(11, id, "freeWindow(%d)", id); }

#define CLOCK(name, expr) NATIVE(jint, name, jint id) { Player *p = player(id); int t = expr; say(env, #name "(%d) = %d", id, t); return t; }
CLOCK(getReferenceTime, p->ref)
CLOCK(getFirstReferenceTime, p->firstref)
CLOCK(getDeviceTime, device(p))
CLOCK(getRelativeTime, device(p) - p->ref)
CLOCK(getSrcReferenceTime, p->srcref)
CLOCK(getSrcFirstReferenceTime, p->srcfirstref)
CLOCK(getSrcDeviceTime, srcdevice(p))
CLOCK(getSrcRelativeTime, srcdevice(p) - p->srcref)

#define SETREF(name, ref, first, has) NATIVE(jboolean, name, jint id, jint time) \
{ Player *p = player(id); say(env, #name "(%d, %d)", id, time); p->ref = time; if (!p->has++) p->first = time; return JNI_TRUE; }
SETREF(setReferenceTime, ref, firstref, hasref)
SETREF(setSrcReferenceTime, srcref, srcfirstref, hassrcref)

NATIVE(jboolean, setSyncSourceClock, jint id, jstring srcId, jint clock)
{
    char buf[256];
    Player *p = player(id);
    say(env, "setSyncSourceClock(%d, %s, %d)", id, text(env, srcId, buf, sizeof buf), clock);
    p->srcshift = clock - device(p);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_BambaPlugin_getSocksHost(JNIEnv *env, jobject self)
{
    char host[256], port[32];
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring h = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "socksProxyHost"));
    jstring n = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "socksProxyPort"));
    int number = h == NULL ? 0 : n == NULL ? 1080 : atoi(text(env, n, port, sizeof port));
    (*env)->SetObjectField(env, self, field(env, self, "szHostName", "Ljava/lang/String;"), h);
    set(env, self, "nHostPort", number);
    say(env, "getSocksHost() = %s:%d", text(env, h, host, sizeof host), number);
    return h != NULL;
}

typedef struct {
    jobject target;
    int id, interval, source;
} Job;

/* every interval ms, once the Java thread has cleared the flag, writes the times and raises it */
static void *beat(void *arg)
{
    Job *j = arg;
    JNIEnv *env;
    Player *p = player(j->id);
    const char *name = j->source ? "srchbreadFlag" : "hbreadFlag";
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    while (1) {
        usleep(j->interval * 1000);
        pthread_mutex_lock(&lock);
        if (!flag(env, j->target, name)) {
            int t = j->source ? srcdevice(p) : device(p);
            set(env, j->target, j->source ? "srcdevicetime" : "devicetime", t);
            set(env, j->target, j->source ? "srcoffsettime" : "offsettime", t - (j->source ? p->srcref : p->ref));
            raise_flag(env, j->target, name);
        }
        pthread_mutex_unlock(&lock);
    }
    return NULL;
}

/* after interval ms, calls the Alarm object once */
static void *ring(void *arg)
{
    Job *j = arg;
    JNIEnv *env;
    usleep(j->interval * 1000);
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    (*env)->CallVoidMethod(env, j->target, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, j->target), "alReceive", "()V"));
    (*env)->DeleteGlobalRef(env, j->target);
    (*vm)->DetachCurrentThread(vm);
    free(j);
    return NULL;
}

/* runs work on a thread of its own with a Job for target */
static jboolean run(JNIEnv *env, void *(*work)(void *), jobject target, int id, int interval, int source)
{
    pthread_t t;
    Job j = { (*env)->NewGlobalRef(env, target), id, interval, source }, *copy = malloc(sizeof j);
    *copy = j;
    (*env)->GetJavaVM(env, &vm);
    pthread_create(&t, NULL, work, copy);
    pthread_detach(t);
    return JNI_TRUE;
}

NATIVE(jboolean, registerHBPlugin, jint id, jint interval)
{
    say(env, "registerHBPlugin(%d, %d)", id, interval);
    return run(env, beat, self, id, interval, 0);
}

NATIVE(jboolean, registerSourceHBPlugin, jint id, jint interval)
{
    say(env, "registerSourceHBPlugin(%d, %d)", id, interval);
    return run(env, beat, self, id, interval, 1);
}

NATIVE(jboolean, registerAlarmPlugin, jint id, jint interval, jobject obj)
{
    char buf[256];
    say(env, "registerAlarmPlugin(%d, %d, %s)", id, interval, text(env, obj, buf, sizeof buf));
    return run(env, ring, obj, id, interval, 0);
}

NATIVE(jboolean, registerEventPlugin, jint id)
{
    say(env, "registerEventPlugin(%d)", id);
    player(id)->events = 1;
    return JNI_TRUE;
}
