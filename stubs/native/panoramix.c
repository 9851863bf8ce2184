/*
 * Stand-in for Panoramix's native side (the panorama viewer), as no viewer exists here: every call
 * prints one line; a change the page makes (not the collaboration link) is reported to listeners.
 */
#include "npstub.h"

enum { CONTROLS, SCENE, MASK, PREVIEW, SLOTS = 16 };

static const char *sends[][2] = {
    { "SendControlValuesToListener", "(Libm/panoramix/ControlValuesListener;III)V" },
    { "SendNewSceneToListener", "(Libm/panoramix/NewSceneListener;Ljava/lang/String;)V" },
    { "SendMaskValueToListener", "(Libm/panoramix/MaskValueListener;I)V" },
    { "SendHotLinkPreviewToListener", "(Libm/panoramix/HotLinkPreviewListener;)V" } };

typedef struct {
    jobject obj;
    char name[128];
} Listener;

typedef struct View {
    jobject self;
    Listener listeners[4][SLOTS];
    int col, vol, init, index, x, y, width, height, sprites, psi, preview;
    char scene[512];
    struct View *next;
} View;

static View *views;

static View *view(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    View *v = views;
    while (v && !(*env)->IsSameObject(env, v->self, self))
        v = v->next;
    if (!v) {
        v = calloc(1, sizeof *v);
        v->self = (*env)->NewGlobalRef(env, self);
        v->sprites = 1;
        v->next = views;
        views = v;
    }
    pthread_mutex_unlock(&lock);
    return v;
}

/* adds (add != 0) or removes the listener object, or the one held by name */
static void keep(JNIEnv *env, jobject self, int kind, int add, jobject obj, jstring name, const char *call)
{
    char buf[128];
    Listener *l = view(env, self)->listeners[kind];
    say(env, "%s(%s)", call, text(env, obj ? obj : name, buf, sizeof buf));
    for (int i = 0; i < SLOTS; i++, l++) {
        int used = l->obj || l->name[0];
        if (add && !used) {
            if (obj)
                l->obj = (*env)->NewGlobalRef(env, obj);
            else
                strcpy(l->name, buf);
            return;
        }
        if (!add && used && (obj ? l->obj && (*env)->IsSameObject(env, l->obj, obj) : strcmp(l->name, buf) == 0)) {
            if (l->obj)
                (*env)->DeleteGlobalRef(env, l->obj);
            memset(l, 0, sizeof *l);
            return;
        }
    }
}

#define NATIVE(name, ...) JNIEXPORT void JNICALL Java_ibm_panoramix_Panoramix_##name(JNIEnv *env, jobject self __VA_ARGS__)
#define LISTENER(name, kind) \
    NATIVE(Add##name, , jobject o) { keep(env, self, kind, 1, o, NULL, "Add" #name); } \
    NATIVE(Remove##name, , jobject o) { keep(env, self, kind, 0, o, NULL, "Remove" #name); }
#define LISTENER_NAME(name, kind) LISTENER(name, kind) \
    NATIVE(Add##name##Name, , jstring s) { keep(env, self, kind, 1, NULL, s, "Add" #name "Name"); } \
    NATIVE(Remove##name##Name, , jstring s) { keep(env, self, kind, 0, NULL, s, "Remove" #name "Name"); }

LISTENER_NAME(ControlValuesListener, CONTROLS)
LISTENER_NAME(NewSceneListener, SCENE)
LISTENER(MaskValueListener, MASK)
LISTENER(LocalListener, CONTROLS)
LISTENER_NAME(HotLinkPreviewListener, PREVIEW)

/* prints the change; when the page made it (not the collaboration link), reports the view's values to the kind's listeners */
static void changed(JNIEnv *env, jobject self, View *v, int kind, const char *line, const char *what)
{
    jclass thread = (*env)->FindClass(env, "java/lang/Thread");
    jobject current = (*env)->CallStaticObjectMethod(env, thread, (*env)->GetStaticMethodID(env, thread, "currentThread", "()Ljava/lang/Thread;"));
    int link = (*env)->IsInstanceOf(env, current, (*env)->FindClass(env, "ibm/panoramix/PixCollab"));
    say(env, "%s%s", line, link ? " (applied from the collaboration link)" : "");
    jmethodID send = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), sends[kind][0], sends[kind][1]);
    for (int i = 0; i < SLOTS && !link && !(*env)->ExceptionCheck(env); i++) {
        Listener *l = &v->listeners[kind][i];
        jvalue a[4] = { { .l = l->obj }, { .i = kind == MASK ? v->index : v->col }, { .i = v->vol }, { .i = v->init } };
        if (l->name[0])
            say(env, "%s %s: %s", sends[kind][0], l->name, what);
        else if (l->obj) {
            if (kind == SCENE)
                a[1].l = (*env)->NewStringUTF(env, v->scene);
            (*env)->CallVoidMethodA(env, self, send, a);
        }
    }
    if (kind == MASK && v->psi && v->sprites && !link && !(*env)->ExceptionCheck(env)) {
        send = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "SendMsgToPickedSpriteInfoListener", "(IIIIIIII)V");
        (*env)->CallVoidMethod(env, self, send, v->col, v->vol, v->index, v->x, v->y, v->x + v->width, v->y + v->height, v->width * v->height);
    }
}

NATIVE(SetSpriteOff) { say(env, "SetSpriteOff()"); view(env, self)->sprites = 0; }
NATIVE(SetSpriteOn) { say(env, "SetSpriteOn()"); view(env, self)->sprites = 1; }

NATIVE(SetSpecialRegion, , jint x, jint y, jint width, jint height, jstring spec)
{
    char buf[256];
    View *v = view(env, self);
    say(env, "SetSpecialRegion(%d, %d, %d, %d, %s)", x, y, width, height, text(env, spec, buf, sizeof buf));
    v->x = x, v->y = y, v->width = width, v->height = height;
}

NATIVE(HasPickedSpriteInfoListener, , jboolean enabled)
{
    say(env, "HasPickedSpriteInfoListener(%s)", enabled ? "true" : "false");
    view(env, self)->psi = enabled;
}

NATIVE(SetControlValues, , jint col, jint vol, jint init)
{
    char line[128], what[128];
    View *v = view(env, self);
    v->col = col, v->vol = vol, v->init = init;
    snprintf(line, sizeof line, "SetControlValues(%d, %d, %d)", col, vol, init);
    snprintf(what, sizeof what, "cReceive(%d, %d, %d)", col, vol, init);
    changed(env, self, v, CONTROLS, line, what);
}

/* picks the mask at index; with sprites on, the picked sprite is the special region */
NATIVE(PickAt, , jint index)
{
    char line[64], what[64];
    View *v = view(env, self);
    v->index = index;
    snprintf(line, sizeof line, "PickAt(%d)", index);
    snprintf(what, sizeof what, "mReceive(%d)", index);
    changed(env, self, v, MASK, line, what);
}

NATIVE(GetURL, , jstring url, jstring target)
{
    char line[1024], what[600], buf[256];
    View *v = view(env, self);
    if (target) {
        say(env, "GetURL(%s, %s): the browser opens %s in %s", text(env, url, what, sizeof what), text(env, target, buf, sizeof buf), what, buf);
        return;
    }
    text(env, url, v->scene, sizeof v->scene);
    snprintf(line, sizeof line, "GetURL(%s, null): loads %s as the new scene", v->scene, v->scene);
    snprintf(what, sizeof what, "nReceive(%s)", v->scene);
    changed(env, self, v, SCENE, line, what);
}

NATIVE(ToggleHotLinkPreview)
{
    View *v = view(env, self);
    v->preview = !v->preview;
    changed(env, self, v, PREVIEW, v->preview ? "ToggleHotLinkPreview(): hot-link preview on" : "ToggleHotLinkPreview(): hot-link preview off", "pReceive()");
}
