// Stand-in for libkmsg, the IM SDK's native library (not available): the 17 JNI natives of NetAdapter and NDKWriter, over TCP to stubs/server's ImServer.
/*
 * Server address: env KMSG_SERVER=host:port, else NetConfig.serverAddress when it is "host:port", else 127.0.0.1:8281. Wire: one line per message, UTF-8, fields split by TAB,
 * with \\ \t \n \r escaped by a backslash; the commands are listed in stubs/server/campusserver/ImServer.java.
 * Calls in come from the NDK writer thread (send*), the NDK reader thread (recvMsg, getGroup*) and the main thread;
 * one mutex guards the socket and the state, and no Java call is made while holding it. Events go back through
 * NativeMsgNotify from a reader thread per connection. KID strings are made and read by the Java class KID itself.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static JavaVM *vm;
static jobject gNotify, gWriter, gAdapter; /* gAdapter: the NetAdapter of the latest initConnect */
static jclass cKMsg, cKID, cVec;
static jmethodID mNotify, mState, mBeat, mMsgNew, mKidS, mKidN, mKidUid, mStr, mVecNew;
static pthread_mutex_t lk = PTHREAD_MUTEX_INITIALIZER;
static int sock = -1, appId4, stopping, netdown, nextId = 1 << 30, loginPkg; /* loginPkg: the log-in's package, answered again after a reconnect */
static long long myUid, did;
static char *pkgName, *srvAddr, *verifyLine, *loginLine; /* replayed with id 0 after a reconnect (answered to Java only as a log-in's success) */
typedef struct msg { struct msg *next; long long id; char *line; } msg;
static msg *msgs; /* received messages, kept until deleteMsg */

typedef struct { char *p; size_t n, cap; } buf;
static void put(buf *b, const char *s, size_t n) {
    if (b->n + n + 2 > b->cap) { b->cap = (b->n + n + 2) * 2; b->p = realloc(b->p, b->cap); }
    memcpy(b->p + b->n, s, n); b->n += n; b->p[b->n] = 0;
}
static void esc(buf *b, unsigned c) {
    char o[4]; int k = 0;
    if (c == '\\' || c == '\t' || c == '\n' || c == '\r') { o[k++] = '\\'; o[k++] = c == '\t' ? 't' : c == '\n' ? 'n' : c == '\r' ? 'r' : '\\'; }
    else if (c < 0x80) o[k++] = c;
    else if (c < 0x800) { o[k++] = 0xC0 | c >> 6; o[k++] = 0x80 | (c & 0x3F); }
    else if (c < 0x10000) { o[k++] = 0xE0 | c >> 12; o[k++] = 0x80 | (c >> 6 & 0x3F); o[k++] = 0x80 | (c & 0x3F); }
    else { o[k++] = 0xF0 | c >> 18; o[k++] = 0x80 | (c >> 12 & 0x3F); o[k++] = 0x80 | (c >> 6 & 0x3F); o[k++] = 0x80 | (c & 0x3F); }
    put(b, o, k);
}
static void addn(buf *b, long long v) { char t[32]; snprintf(t, sizeof t, "\t%lld", v); put(b, t, strlen(t)); }
static void addj(JNIEnv *env, buf *b, jstring s) { /* a Java string as escaped UTF-8 */
    put(b, "\t", 1);
    if (!s) return;
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    for (jsize i = 0; i < n; i++) {
        unsigned c = u[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000) c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        esc(b, c);
    }
    (*env)->ReleaseStringChars(env, s, u);
}
static jstring js(JNIEnv *env, const char *s) { /* UTF-8 to a Java string */
    if (!s) return NULL;
    jchar *u = malloc((strlen(s) + 1) * sizeof(jchar));
    const unsigned char *p = (const unsigned char *)s;
    jsize k = 0;
    while (*p) {
        unsigned c = *p++;
        int x = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        if (x) c &= 0x3F >> x;
        while (x-- && (*p & 0xC0) == 0x80) c = c << 6 | (*p++ & 0x3F);
        if (c >= 0x10000) { c -= 0x10000; u[k++] = 0xD800 + (c >> 10); u[k++] = 0xDC00 + (c & 0x3FF); } else u[k++] = c;
    }
    jstring r = (*env)->NewString(env, u, k);
    free(u);
    return r;
}
static int split(char *s, char **f, int max) { /* splits a line in place and unescapes its fields */
    int n = 0;
    char *w = s;
    f[n++] = w;
    for (char *r = s; *r; r++) {
        if (*r == '\t') { *w++ = 0; if (n < max) f[n++] = w; }
        else if (*r == '\\' && r[1]) { r++; *w++ = *r == 't' ? '\t' : *r == 'n' ? '\n' : *r == 'r' ? '\r' : *r; }
        else *w++ = *r;
    }
    *w = 0;
    return n;
}
static int chk(JNIEnv *env) { if (!(*env)->ExceptionCheck(env)) return 0; (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); return 1; }

/* Java field and getter access */
static jfieldID fid(JNIEnv *env, jobject o, const char *n, const char *sig) { jclass c = (*env)->GetObjectClass(env, o); jfieldID f = (*env)->GetFieldID(env, c, n, sig); (*env)->DeleteLocalRef(env, c); return f; }
static jint gi(JNIEnv *env, jobject o, const char *n) { return (*env)->GetIntField(env, o, fid(env, o, n, "I")); }
static jobject gs(JNIEnv *env, jobject o, const char *n) { return (*env)->GetObjectField(env, o, fid(env, o, n, "Ljava/lang/String;")); }
static void addf(JNIEnv *env, buf *b, jobject o, const char *n) { jobject s = gs(env, o, n); addj(env, b, s); (*env)->DeleteLocalRef(env, s); }
static jmethodID mid(JNIEnv *env, jobject o, const char *n, const char *sig) { jclass c = (*env)->GetObjectClass(env, o); jmethodID m = (*env)->GetMethodID(env, c, n, sig); (*env)->DeleteLocalRef(env, c); return m; }
static jint ci(JNIEnv *env, jobject o, const char *n) { return (*env)->CallIntMethod(env, o, mid(env, o, n, "()I")); }
static void addc(JNIEnv *env, buf *b, jobject o, const char *n) { jobject s = (*env)->CallObjectMethod(env, o, mid(env, o, n, "()Ljava/lang/String;")); addj(env, b, s); (*env)->DeleteLocalRef(env, s); }

static jstring kidstr(JNIEnv *env, long long uid) { /* new KID(appId4, uid, 0).toString() */
    if (!mKidN) return NULL;
    jobject k = (*env)->NewObject(env, cKID, mKidN, (jint)appId4, (jlong)uid, (jshort)0);
    if (chk(env) || !k) return NULL;
    jstring s = (*env)->CallObjectMethod(env, k, mStr);
    (*env)->DeleteLocalRef(env, k);
    return chk(env) ? NULL : s;
}
static long long kiduid(JNIEnv *env, jstring s) { /* new KID(s).getUserId() */
    if (!s || !mKidS) return 0;
    jobject k = (*env)->NewObject(env, cKID, mKidS, s);
    if (chk(env) || !k) return 0;
    jlong u = (*env)->CallLongMethod(env, k, mKidUid);
    (*env)->DeleteLocalRef(env, k);
    return chk(env) ? 0 : u;
}
static void notifyj(JNIEnv *env, int cmd, int pkg, long long p, jstring a, jstring b) {
    (*env)->CallVoidMethod(env, gNotify, mNotify, (jint)cmd, (jint)pkg, (jlong)p, a, b);
    chk(env);
    if (a) (*env)->DeleteLocalRef(env, a);
    if (b) (*env)->DeleteLocalRef(env, b);
}
static void notify(JNIEnv *env, int cmd, int pkg, long long p, const char *a, const char *b) { notifyj(env, cmd, pkg, p, js(env, a), js(env, b)); }

/* connection */
static void *reader(void *arg);
static int writeall(int s, const char *p, size_t n) {
    while (n) { ssize_t w = send(s, p, n, MSG_NOSIGNAL); if (w <= 0) return -1; p += w; n -= w; }
    return 0;
}
static int conn_locked(void) { /* lk held */
    if (sock >= 0 || stopping || netdown) return sock;
    char host[256] = "127.0.0.1", port[16] = "8281";
    const char *e = getenv("KMSG_SERVER"), *c;
    if (!e || !*e) e = srvAddr;
    c = e ? strrchr(e, ':') : NULL;
    if (c && c > e && (size_t)(c - e) < sizeof host) { memcpy(host, e, c - e); host[c - e] = 0; snprintf(port, sizeof port, "%s", c + 1); }
    struct addrinfo hints = {0}, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &ai)) return -1;
    int s = socket(ai->ai_family, SOCK_STREAM, 0);
    if (s >= 0 && connect(s, ai->ai_addr, ai->ai_addrlen) == 0) {
        pthread_t t;
        sock = s;
        if (verifyLine) writeall(s, verifyLine, strlen(verifyLine));
        if (loginLine) writeall(s, loginLine, strlen(loginLine));
        pthread_create(&t, NULL, reader, (void *)(intptr_t)s);
        pthread_detach(t);
    } else if (s >= 0) close(s);
    freeaddrinfo(ai);
    return sock;
}
static int conn(void) { pthread_mutex_lock(&lk); int s = conn_locked(); pthread_mutex_unlock(&lk); return s; }
static void *retry(void *arg) {
    (void)arg;
    while (!stopping && !netdown && conn() < 0) sleep(2);
    return NULL;
}
static void retry_later(void) { pthread_t t; pthread_create(&t, NULL, retry, NULL); pthread_detach(t); }
static int sendline(buf *b, char **keep) { /* sends b (freed); keep: also store it, id field set to 0, for replays */
    int r;
    put(b, "\n", 1);
    pthread_mutex_lock(&lk);
    r = conn_locked() >= 0 ? writeall(sock, b->p, b->n) : -1;
    if (keep) {
        free(*keep);
        char *t = strchr(b->p + 2, '\t');
        size_t n = strlen(t);
        *keep = malloc(n + 3);
        memcpy(*keep, b->p, 2); (*keep)[2] = '0'; memcpy(*keep + 3, t, n + 1);
    }
    pthread_mutex_unlock(&lk);
    free(b->p);
    return r;
}
static buf line(const char *cmd, long long id) { buf b = {0}; put(&b, cmd, strlen(cmd)); addn(&b, id); return b; }

#define F(i) ((i) < n ? f[i] : "")
static void handle(JNIEnv *env, char *l) { /* one line from the server, on the reader thread */
    char *f[20], *copy = strdup(l);
    int n = split(l, f, 20);
    long long a = atoll(F(1)), b = atoll(F(2));
    switch (f[0][0]) {
    case 'V': /* V pkg verify */
        if (a) notify(env, 8, a, b, pkgName ? pkgName : "", NULL);
        break;
    case 'L': /* L pkg uid json "ruid,type" */
        pthread_mutex_lock(&lk);
        if (b > 0) myUid = b; else if (!a) { free(loginLine); loginLine = NULL; }
        pthread_mutex_unlock(&lk);
        if (a || b > 0) notify(env, 14, a ? a : loginPkg, b, F(3), F(4)); /* a replayed log-in that succeeds logs the app in again */
        break;
    case 'A': { /* A id msgId timeUs groupSubId: sendMsg's ack, given once NDKWriter has registered the package */
        char t[64];
        if (atoll(F(4)) > 0) snprintf(t, sizeof t, "%s,%s", F(3), F(4)); else snprintf(t, sizeof t, "%s", F(3));
        jobject w = gWriter;
        if (w) (*env)->MonitorEnter(env, w);
        notify(env, 11, a, b, NULL, b < 0 ? NULL : t);
        if (w) (*env)->MonitorExit(env, w);
        break;
    }
    case 'D': { /* D msgId type src des body url ext action encrypt timeUs groupId subId size */
        msg *m = malloc(sizeof *m);
        m->id = a; m->line = copy; copy = NULL;
        pthread_mutex_lock(&lk);
        m->next = msgs; msgs = m;
        long long uid = myUid;
        pthread_mutex_unlock(&lk);
        jstring k = kidstr(env, uid);
        notifyj(env, 6, 0, a, k ? k : js(env, F(4)), NULL);
        break;
    }
    case 'S': /* S msgId state appId4 uiMsgId */
        (*env)->CallVoidMethod(env, gNotify, mState, (jlong)a, (jint)b, (jint)atoi(F(3)), (jint)atoi(F(4)));
        chk(env);
        break;
    case 'U': /* U pkg ver url token */
        notify(env, 12, a, b, F(3), F(4));
        break;
    case 'R': /* R pkg result: log-out answer */
        notify(env, 32, a, b, "", NULL);
        break;
    case 'K': { /* K uid: logged in elsewhere */
        char t[16];
        pthread_mutex_lock(&lk);
        free(loginLine); loginLine = NULL;
        pthread_mutex_unlock(&lk);
        snprintf(t, sizeof t, "%d", appId4);
        notify(env, 20, 0, a, t, NULL);
        break;
    }
    case 'G': /* G creatorUid groupId uid: removed from a group (NOTIFY 31 carries appId4 as its package id) */
        notify(env, 31, appId4, a, F(2), F(3));
        break;
    case 'H': /* H seq */
        (*env)->CallVoidMethod(env, gNotify, mBeat, (jint)a, JNI_TRUE);
        chk(env);
        break;
    }
    free(copy);
}
static void *reader(void *arg) {
    int s = (int)(intptr_t)arg, mine;
    JNIEnv *env;
    char tmp[8192];
    ssize_t r;
    buf in = {0};
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
    notify(env, 5, 0, 1, NULL, NULL);
    while ((r = recv(s, tmp, sizeof tmp, 0)) > 0) {
        char *nl;
        size_t off = 0;
        put(&in, tmp, r);
        while ((nl = memchr(in.p + off, '\n', in.n - off))) { *nl = 0; handle(env, in.p + off); off = nl - in.p + 1; }
        memmove(in.p, in.p + off, in.n - off);
        in.n -= off;
    }
    free(in.p);
    pthread_mutex_lock(&lk);
    mine = sock == s;
    if (mine) sock = -1;
    close(s);
    pthread_mutex_unlock(&lk);
    if (mine && !stopping) { notify(env, 15, 0, 0, "network error", NULL); retry(NULL); } /* NET_ERROR: state 20 to the app */
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}
static void drop_locked(void) { if (sock >= 0) shutdown(sock, SHUT_RDWR); sock = -1; }
static void writer(JNIEnv *env, jobject thiz) { if (!gWriter || !(*env)->IsSameObject(env, gWriter, thiz)) gWriter = (*env)->NewGlobalRef(env, thiz); }

/* NetAdapter */
JNIEXPORT void JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_initConnect(JNIEnv *env, jobject thiz, jobject config, jobject notifyObj) {
    (*env)->GetJavaVM(env, &vm);
    if (!cKMsg) { /* found here, through the app's class loader */
        cKMsg = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "cn/zenlatra/kmsg/service/KMessage"));
        mMsgNew = (*env)->GetMethodID(env, cKMsg, "<init>", "(IILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIJJ)V");
        cVec = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/util/Vector"));
        mVecNew = (*env)->GetMethodID(env, cVec, "<init>", "()V");
        jclass k = (*env)->FindClass(env, "cn/zenlatra/kmsg/data/KID");
        if (!chk(env) && k) {
            cKID = (*env)->NewGlobalRef(env, k);
            mKidS = (*env)->GetMethodID(env, k, "<init>", "(Ljava/lang/String;)V"); chk(env);
            mKidN = (*env)->GetMethodID(env, k, "<init>", "(IJS)V"); chk(env);
            mKidUid = (*env)->GetMethodID(env, k, "getUserId", "()J"); chk(env);
            mStr = (*env)->GetMethodID(env, k, "toString", "()Ljava/lang/String;");
        }
        chk(env);
    }
    mNotify = mid(env, notifyObj, "NotifyCome", "(IIJLjava/lang/String;Ljava/lang/String;)V");
    mState = mid(env, notifyObj, "MessageStateChange", "(JIII)V");
    mBeat = mid(env, notifyObj, "HeartBeatCome", "(IZ)V");
    jobject svc = (*env)->GetObjectField(env, notifyObj, fid(env, notifyObj, "service", "Lcn/zenlatra/kmsg/BaseService;"));
    jstring pn = svc ? (*env)->CallObjectMethod(env, svc, mid(env, svc, "getPackageName", "()Ljava/lang/String;")) : NULL;
    chk(env);
    const char *hw = NULL;
    jstring h = config ? (*env)->CallObjectMethod(env, config, mid(env, config, "getHardwareMD5", "()Ljava/lang/String;")) : NULL;
    jstring sa = config ? (*env)->CallObjectMethod(env, config, mid(env, config, "getServerAddress", "()Ljava/lang/String;")) : NULL;
    chk(env);
    pthread_mutex_lock(&lk); /* a new service: forget the previous one's connection and state */
    gNotify = (*env)->NewGlobalRef(env, notifyObj);
    gAdapter = (*env)->NewGlobalRef(env, thiz);
    free(pkgName); pkgName = NULL;
    if (pn) { const char *c = (*env)->GetStringUTFChars(env, pn, NULL); pkgName = strdup(c); (*env)->ReleaseStringUTFChars(env, pn, c); }
    free(srvAddr); srvAddr = NULL;
    if (sa) { const char *c = (*env)->GetStringUTFChars(env, sa, NULL); srvAddr = strdup(c); (*env)->ReleaseStringUTFChars(env, sa, c); }
    did = 1;
    if (h && (hw = (*env)->GetStringUTFChars(env, h, NULL))) { for (const char *c = hw; *c; c++) did = (did * 31 + (unsigned char)*c) & 0x7FFFFFFFFFFFLL; (*env)->ReleaseStringUTFChars(env, h, hw); }
    free(verifyLine); free(loginLine); verifyLine = loginLine = NULL;
    while (msgs) { msg *m = msgs; msgs = m->next; free(m->line); free(m); }
    myUid = stopping = netdown = 0;
    drop_locked();
    int s = conn_locked();
    pthread_mutex_unlock(&lk);
    if (s < 0) retry_later();
}
JNIEXPORT jlong JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_getRegDid(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return did; }
JNIEXPORT void JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_notifyNetState(JNIEnv *env, jobject thiz, jboolean up) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lk);
    netdown = !up;
    if (!up && sock >= 0) shutdown(sock, SHUT_RDWR); /* the reader sees the end and stays down */
    int s = conn_locked();
    pthread_mutex_unlock(&lk);
    if (up && s < 0) retry_later();
}
JNIEXPORT jboolean JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_logout(JNIEnv *env, jobject thiz, jstring kid) {
    (void)env; (void)thiz; (void)kid;
    buf b = line("O", 0);
    pthread_mutex_lock(&lk);
    free(loginLine); loginLine = NULL;
    pthread_mutex_unlock(&lk);
    return sendline(&b, NULL) == 0;
}
JNIEXPORT void JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_sendHeartbeat(JNIEnv *env, jobject thiz, jint seq) {
    (void)thiz;
    buf b = line("H", seq);
    if (sendline(&b, NULL) < 0 && gNotify) { (*env)->CallVoidMethod(env, gNotify, mBeat, seq, JNI_FALSE); chk(env); }
}
JNIEXPORT jobject JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_getGroupLeaveMsg(JNIEnv *env, jobject thiz, jint pkg, jint gid) {
    (void)thiz; (void)pkg; (void)gid; /* group texts come as live messages, kept by the server until the member connects */
    return (*env)->NewObject(env, cVec, mVecNew);
}
JNIEXPORT jint JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_getGroupLeaveMsgCount__II_3I_3I(JNIEnv *env, jobject thiz, jint pkg, jint n, jintArray ids, jintArray counts) {
    (void)env; (void)thiz; (void)pkg; (void)n; (void)ids; (void)counts;
    return 0;
}
JNIEXPORT void JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_deleteMsg(JNIEnv *env, jobject thiz, jlong id) {
    (void)env; (void)thiz;
    pthread_mutex_lock(&lk);
    for (msg **p = &msgs; *p; p = &(*p)->next)
        if ((*p)->id == id) { msg *m = *p; *p = m->next; free(m->line); free(m); break; }
    pthread_mutex_unlock(&lk);
}
JNIEXPORT jobject JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_recvMsg(JNIEnv *env, jobject thiz, jlong id) {
    (void)thiz;
    char *l = NULL, *f[20];
    pthread_mutex_lock(&lk);
    for (msg *m = msgs; m; m = m->next) if (m->id == id) { l = strdup(m->line); break; }
    pthread_mutex_unlock(&lk);
    if (!l) return NULL;
    int n = split(l, f, 20), gid = atoi(F(11));
    jobject o = (*env)->NewObject(env, cKMsg, mMsgNew, (jint)atoi(F(2)), 0, js(env, F(3)), gid > 0 ? kidstr(env, myUid) : js(env, F(4)), js(env, F(5)), js(env, F(6)),
                                  js(env, F(7)), (jint)atoi(F(8)), (jint)atoi(F(9)), (jlong)id, (jlong)atoll(F(10)));
    if (!chk(env) && o) {
        (*env)->SetBooleanField(env, o, fid(env, o, "m_bGroup", "Z"), gid > 0);
        (*env)->SetIntField(env, o, fid(env, o, "m_nGroupId", "I"), gid);
        (*env)->SetIntField(env, o, fid(env, o, "m_nSubmsgId", "I"), atoi(F(12)));
        (*env)->SetIntField(env, o, fid(env, o, "m_attachFileSize", "I"), atoi(F(13)));
        (*env)->SetObjectField(env, o, fid(env, o, "m_attachpath", "Ljava/lang/String;"), js(env, ""));
        chk(env);
    }
    free(l);
    return o;
}
JNIEXPORT jboolean JNICALL Java_cn_zenlatra_kmsg_netcall_NetAdapter_stopService(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lk);
    if ((*env)->IsSameObject(env, thiz, gAdapter)) { stopping = 1; drop_locked(); } /* an older service's late stop is ignored */
    pthread_mutex_unlock(&lk);
    return JNI_TRUE;
}

/* NDKWriter */
JNIEXPORT jint JNICALL Java_cn_zenlatra_kmsg_netcall_NDKWriter_sendCmd(JNIEnv *env, jobject thiz, jobject cp, jobject n) {
    (void)n;
    writer(env, thiz);
    int pkg = ci(env, cp, "getPackageId");
    if (ci(env, cp, "getCmd") != 2) return pkg; /* only VERIFY_APP goes to the server; BIND_DID, REQ_KID, GET_APP_PACKAGENAME are unanswered */
    appId4 = ci(env, cp, "getCmdParamValue1");
    buf b = line("V", pkg); /* V pkg appId4 signText crc signVersion */
    addn(&b, appId4); addc(env, &b, cp, "getCmdParam1"); addc(env, &b, cp, "getCmdParam2"); addn(&b, ci(env, cp, "getCmdParamValue2"));
    return sendline(&b, &verifyLine) == 0 ? pkg : -1;
}
JNIEXPORT jint JNICALL Java_cn_zenlatra_kmsg_netcall_NDKWriter_sendMsg(JNIEnv *env, jobject thiz, jobject m, jobject n) {
    (void)n;
    writer(env, thiz);
    int ui = gi(env, m, "m_UIMsgId"), gid = gi(env, m, "m_nGroupId");
    int id = ui > 0 ? ui : __sync_fetch_and_add(&nextId, 1);
    jstring des = gs(env, m, "m_DesKid1");
    long long to = gid > 0 ? 0 : kiduid(env, des);
    (*env)->DeleteLocalRef(env, des);
    buf b = line("M", id); /* M id appId4 uiMsgId type toUid groupId src des body url ext action encrypt size */
    addn(&b, appId4); addn(&b, ui); addn(&b, gi(env, m, "m_Type")); addn(&b, to); addn(&b, gid);
    addf(env, &b, m, "m_SrcKid"); addf(env, &b, m, "m_DesKid1"); addf(env, &b, m, "m_Msg"); addf(env, &b, m, "m_Url"); addf(env, &b, m, "m_ExtendMsg");
    addn(&b, gi(env, m, "m_ActionType")); addn(&b, gi(env, m, "m_EnryptType")); addn(&b, gi(env, m, "m_attachFileSize"));
    if (chk(env)) { free(b.p); return -1; }
    return sendline(&b, NULL) == 0 ? id : -1;
}
JNIEXPORT jint JNICALL Java_cn_zenlatra_kmsg_netcall_NDKWriter_sendServerMsg(JNIEnv *env, jobject thiz, jobject m, jobject n) {
    (void)n;
    writer(env, thiz);
    int pkg = ci(env, m, "getPackageId"), cmd = ci(env, m, "getCmd");
    buf b;
    switch (cmd) {
    case 112: /* L pkg user password kid loginType */
        b = line("L", pkg);
        loginPkg = pkg;
        addf(env, &b, m, "m_Msg"); addf(env, &b, m, "m_ExtendMsg"); addf(env, &b, m, "m_SrcKid"); addn(&b, gi(env, m, "m_ActionType"));
        return sendline(&b, &loginLine) == 0 ? pkg : -1;
    case 114: /* U pkg type md5 size */
        b = line("U", pkg);
        addn(&b, gi(env, m, "m_Type")); addf(env, &b, m, "m_Msg"); addn(&b, gi(env, m, "m_attachFileSize"));
        break;
    case 116: /* S msgId state */
        b = line("S", (*env)->GetLongField(env, m, fid(env, m, "m_msgId", "J")));
        addn(&b, gi(env, m, "m_status"));
        break;
    case 137: /* O pkg */
        pthread_mutex_lock(&lk);
        free(loginLine); loginLine = NULL;
        pthread_mutex_unlock(&lk);
        b = line("O", pkg);
        break;
    case 117: /* group backlogs: none, group texts are delivered live */
        notify(env, 16, pkg, 0, NULL, NULL);
        return pkg;
    case 119: case 144:
        notify(env, cmd == 119 ? 17 : 33, pkg, gi(env, m, "m_nGroupId"), NULL, NULL);
        return pkg;
    default: /* group admin and data collection: the app does these over HTTP */
        return pkg;
    }
    return sendline(&b, NULL) == 0 ? pkg : -1;
}
