/*
 * ldAndMediaPlayer: plain stand-in for the variable-speed video core behind
 * com.rensario.andplayer.LDMediaNative (libldAndMediaPlayer.so), written for this build because
 * the original library is not available. It does not demux: it plays a local file (a path or a
 * file:// address) or an http:// address as a stream of 4 KB samples at 25 fps, nominally
 * 640x360, so a file of N bytes lasts ceil(N / 4096) / 25 seconds. An http:// address is fetched
 * whole on open, through the JVM's http.proxyHost / http.proxyPort when set, else from the host
 * in the address; an answer other than 200 or a failed connection fails the open.
 * The play position follows a clock that runs while playing at the speed set by SetSpeed; the
 * end is reported once by IsPlayEnd. FillInputBuff hands the decoder the sample due at the
 * current position; the decoder given to StartRender is drained (outputs released to the
 * surface) by a thread of this library between RenderBegin and RenderEnd.
 * GetInfo gives [fps, frames, duration s, total ms, width, height].
 */
#define _GNU_SOURCE
#include <errno.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define SAMPLE 4096
#define FPS 25
#define WIDTH 640
#define HEIGHT 360

typedef struct {
	FILE *file;
	long frames;
	long totalMs;
	double pos;         /* ms */
	double speed;
	int playing;
	int ended;
	double stamp;       /* monotonic ms of the last clock update */
	long sent;          /* next sample for the decoder */
	int closing;
	jobject decoder;    /* global ref */
	jobject info;       /* MediaCodec.BufferInfo, global ref */
	jmethodID dequeueOut, releaseOut;
	pthread_t drain;
	int draining;
	pthread_mutex_t lock;
} Media;

static JavaVM *g_vm = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static double nowMs(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

/* advances the position by the time played since the last update; caller holds the lock */
static void tick(Media *m)
{
	double t = nowMs();
	if (m->playing) {
		m->pos += (t - m->stamp) * m->speed;
		if (m->pos >= m->totalMs) {
			m->pos = m->totalMs;
			m->playing = 0;
			m->ended = 1;
		}
	}
	m->stamp = t;
}

static void clearException(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

#define M(h) ((Media *) (long) (h))

/* a JVM system property into out, "" when unset */
static void property(JNIEnv *env, const char *key, char *out, size_t size)
{
	out[0] = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jstring k = (*env)->NewStringUTF(env, key);
	jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys,
			(*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), k);
	clearException(env);
	if (v != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(out, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, v, c);
		(*env)->DeleteLocalRef(env, v);
	}
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, sys);
}

/* a TCP connection to host:port, -1 when refused or unknown; reads time out after 10 s */
static int dial(const char *host, const char *port)
{
	struct addrinfo hints, *list, *a;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &list) != 0) {
		return -1;
	}
	int fd = -1;
	for (a = list; a != NULL && fd < 0; a = a->ai_next) {
		fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
		if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
			close(fd);
			fd = -1;
		}
	}
	freeaddrinfo(list);
	if (fd >= 0) {
		struct timeval tv = { 10, 0 };
		setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	}
	return fd;
}

/* recv, again when a signal cut it short */
static ssize_t receive(int fd, void *buf, size_t size)
{
	ssize_t r;
	do {
		r = recv(fd, buf, size, 0);
	} while (r < 0 && errno == EINTR);
	return r;
}

/*
 * GET of an http:// address (HTTP/1.0) into a temporary file, through the JVM's http proxy
 * settings when set, else from the host in the address; NULL unless the answer is 200 and whole
 */
static FILE *fetch(JNIEnv *env, const char *url)
{
	char host[256], port[16] = "80", proxy[256], proxyPort[16];
	const char *rest = url + 7;
	const char *slash = strchr(rest, '/');
	const char *path = slash != NULL ? slash : "/";
	size_t n = slash != NULL ? (size_t) (slash - rest) : strlen(rest);
	if (n == 0 || n >= sizeof(host)) {
		return NULL;
	}
	memcpy(host, rest, n);
	host[n] = 0;
	char *colon = strchr(host, ':');
	if (colon != NULL) {
		snprintf(port, sizeof(port), "%s", colon + 1);
		*colon = 0;
	}
	property(env, "http.proxyHost", proxy, sizeof(proxy));
	property(env, "http.proxyPort", proxyPort, sizeof(proxyPort));
	int fd = proxy[0] != 0 ? dial(proxy, proxyPort[0] != 0 ? proxyPort : "80") : dial(host, port);
	if (fd < 0) {
		return NULL;
	}
	/* a proxy gets the whole address, a host its path */
	char request[2048];
	int len = snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n",
			proxy[0] != 0 ? url : path, host);
	if (len >= (int) sizeof(request) || send(fd, request, len, MSG_NOSIGNAL) != len) {
		close(fd);
		return NULL;
	}
	/* the head up to the blank line, then the body into the file */
	char head[8192];
	size_t got = 0;
	char *body = NULL;
	while (body == NULL && got < sizeof(head) - 1) {
		ssize_t r = receive(fd, head + got, sizeof(head) - 1 - got);
		if (r <= 0) {
			break;
		}
		got += r;
		head[got] = 0;
		body = strstr(head, "\r\n\r\n");
	}
	int status = 0;
	if (body == NULL || sscanf(head, "HTTP/%*s %d", &status) != 1 || status != 200) {
		close(fd);
		return NULL;
	}
	body += 4;
	long expected = -1;
	char *cl = strcasestr(head, "\r\nContent-Length:");
	if (cl != NULL && cl < body) {
		expected = atol(cl + 17);
	}
	FILE *f = tmpfile();
	if (f == NULL) {
		close(fd);
		return NULL;
	}
	long total = (long) (head + got - body);
	fwrite(body, 1, total, f);
	char buf[SAMPLE];
	ssize_t r;
	while ((r = receive(fd, buf, sizeof(buf))) > 0) {
		fwrite(buf, 1, r, f);
		total += r;
	}
	close(fd);
	if (r < 0 || (expected >= 0 && total != expected) || fflush(f) != 0) {
		fclose(f);
		return NULL;
	}
	return f;
}

JNIEXPORT jlong JNICALL Java_com_rensario_andplayer_LDMediaNative_OpenFile(JNIEnv *env, jobject self, jstring name)
{
	if (name == NULL) {
		return 0;
	}
	const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	const char *path = strncmp(s, "file://", 7) == 0 ? s + 7 : s;
	struct stat st;
	FILE *f = NULL;
	if (strncmp(path, "http://", 7) == 0) {
		f = fetch(env, path);
	} else if (strstr(path, "://") == NULL && stat(path, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0) {
		f = fopen(path, "rb");
	}
	(*env)->ReleaseStringUTFChars(env, name, s);
	if (f == NULL) {
		return 0;
	}
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	if (size <= 0) {
		fclose(f);
		return 0;
	}
	Media *m = calloc(1, sizeof(Media));
	m->file = f;
	m->frames = (size + SAMPLE - 1) / SAMPLE;
	m->totalMs = m->frames * 1000 / FPS;
	m->speed = 1.0;
	m->stamp = nowMs();
	pthread_mutex_init(&m->lock, NULL);
	return (jlong) (long) m;
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_StartPlay(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	if (m->pos >= m->totalMs) {
		m->pos = 0;
		m->sent = 0;
	}
	m->playing = 1;
	m->ended = 0;
	pthread_mutex_unlock(&m->lock);
}

JNIEXPORT jint JNICALL Java_com_rensario_andplayer_LDMediaNative_GetCurPos(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	int p = (int) m->pos;
	pthread_mutex_unlock(&m->lock);
	return p;
}

/* ms of the file still ahead of the position: the file is cached whole (an http:// one is fetched on open) */
JNIEXPORT jint JNICALL Java_com_rensario_andplayer_LDMediaNative_GetCacheDual(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	int d = (int) (m->totalMs - m->pos);
	pthread_mutex_unlock(&m->lock);
	return d;
}

JNIEXPORT jboolean JNICALL Java_com_rensario_andplayer_LDMediaNative_IsCacheEnd(JNIEnv *env, jobject self, jlong h)
{
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_SetSpeed(JNIEnv *env, jobject self, jlong h, jfloat speed)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	if (speed > 0) {
		m->speed = speed;
	}
	pthread_mutex_unlock(&m->lock);
}

/* true once when playing has reached the end */
JNIEXPORT jboolean JNICALL Java_com_rensario_andplayer_LDMediaNative_IsPlayEnd(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	int e = m->ended;
	m->ended = 0;
	pthread_mutex_unlock(&m->lock);
	return e ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_Pause(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	m->playing = 0;
	pthread_mutex_unlock(&m->lock);
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_SetCurPos(JNIEnv *env, jobject self, jlong h, jint pos)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	if (pos < 0) {
		pos = 0;
	}
	m->pos = pos > m->totalMs ? m->totalMs : pos;
	m->sent = (long) (m->pos * FPS / 1000);
	m->ended = 0;
	pthread_mutex_unlock(&m->lock);
}

JNIEXPORT jintArray JNICALL Java_com_rensario_andplayer_LDMediaNative_GetInfo(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	jint info[6] = { FPS, (jint) m->frames, (jint) (m->totalMs / 1000), (jint) m->totalMs, WIDTH, HEIGHT };
	jintArray a = (*env)->NewIntArray(env, 6);
	(*env)->SetIntArrayRegion(env, a, 0, 6, info);
	return a;
}

JNIEXPORT jobject JNICALL Java_com_rensario_andplayer_LDMediaNative_CreateCodec(JNIEnv *env, jobject self, jlong h, jobject surface)
{
	jclass codecClass = (*env)->FindClass(env, "android/media/MediaCodec");
	jclass formatClass = (*env)->FindClass(env, "android/media/MediaFormat");
	if (codecClass == NULL || formatClass == NULL) {
		clearException(env);
		return NULL;
	}
	jstring mime = (*env)->NewStringUTF(env, "video/avc");
	jobject codec = (*env)->CallStaticObjectMethod(env, codecClass,
			(*env)->GetStaticMethodID(env, codecClass, "createDecoderByType", "(Ljava/lang/String;)Landroid/media/MediaCodec;"), mime);
	if ((*env)->ExceptionCheck(env) || codec == NULL) {
		clearException(env);
		return NULL;
	}
	jobject format = (*env)->CallStaticObjectMethod(env, formatClass,
			(*env)->GetStaticMethodID(env, formatClass, "createVideoFormat", "(Ljava/lang/String;II)Landroid/media/MediaFormat;"),
			mime, WIDTH, HEIGHT);
	(*env)->CallVoidMethod(env, codec,
			(*env)->GetMethodID(env, codecClass, "configure", "(Landroid/media/MediaFormat;Landroid/view/Surface;Landroid/media/MediaCrypto;I)V"),
			format, surface, NULL, 0);
	if ((*env)->ExceptionCheck(env)) {
		clearException(env);
		return NULL;
	}
	return codec;
}

JNIEXPORT jboolean JNICALL Java_com_rensario_andplayer_LDMediaNative_StartRender(JNIEnv *env, jobject self, jlong h, jobject decoder)
{
	Media *m = M(h);
	if (decoder == NULL) {
		return JNI_FALSE;
	}
	jclass codecClass = (*env)->GetObjectClass(env, decoder);
	jclass infoClass = (*env)->FindClass(env, "android/media/MediaCodec$BufferInfo");
	if (infoClass == NULL) {
		clearException(env);
		return JNI_FALSE;
	}
	m->dequeueOut = (*env)->GetMethodID(env, codecClass, "dequeueOutputBuffer", "(Landroid/media/MediaCodec$BufferInfo;J)I");
	m->releaseOut = (*env)->GetMethodID(env, codecClass, "releaseOutputBuffer", "(IZ)V");
	jobject info = (*env)->NewObject(env, infoClass, (*env)->GetMethodID(env, infoClass, "<init>", "()V"));
	m->info = (*env)->NewGlobalRef(env, info);
	m->decoder = (*env)->NewGlobalRef(env, decoder);
	return JNI_TRUE;
}

/* sample due at the current position, or 0 bytes when none is due; -1 when closing */
JNIEXPORT jint JNICALL Java_com_rensario_andplayer_LDMediaNative_FillInputBuff(JNIEnv *env, jobject self, jlong h, jobject buff)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	tick(m);
	long due = (long) (m->pos * FPS / 1000);
	long index = m->sent;
	int closing = m->closing;
	pthread_mutex_unlock(&m->lock);
	if (closing) {
		return -1;
	}
	if (index > due || index >= m->frames) {
		usleep(5000);
		return 0;
	}
	unsigned char data[SAMPLE];
	fseek(m->file, index * SAMPLE, SEEK_SET);
	int n = (int) fread(data, 1, SAMPLE, m->file);
	jclass bb = (*env)->GetObjectClass(env, buff);
	jobject r = (*env)->CallObjectMethod(env, buff, (*env)->GetMethodID(env, bb, "clear", "()Ljava/nio/Buffer;"));
	(*env)->DeleteLocalRef(env, r);
	jint room = (*env)->CallIntMethod(env, buff, (*env)->GetMethodID(env, bb, "remaining", "()I"));
	if (n > room) {
		n = room;
	}
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *) data);
	r = (*env)->CallObjectMethod(env, buff, (*env)->GetMethodID(env, bb, "put", "([BII)Ljava/nio/ByteBuffer;"), a, 0, n);
	(*env)->DeleteLocalRef(env, r);
	(*env)->DeleteLocalRef(env, a);
	if ((*env)->ExceptionCheck(env)) {
		clearException(env);
		return 0;
	}
	return n;
}

JNIEXPORT jboolean JNICALL Java_com_rensario_andplayer_LDMediaNative_GotoNext(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	m->sent++;
	int more = m->sent < m->frames;
	pthread_mutex_unlock(&m->lock);
	return more ? JNI_TRUE : JNI_FALSE;
}

static void *drain(void *arg)
{
	Media *m = arg;
	JNIEnv *env = NULL;
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) {
		return NULL;
	}
	while (1) {
		pthread_mutex_lock(&m->lock);
		int go = m->draining;
		pthread_mutex_unlock(&m->lock);
		if (!go) {
			break;
		}
		jint idx = (*env)->CallIntMethod(env, m->decoder, m->dequeueOut, m->info, (jlong) 10000);
		if ((*env)->ExceptionCheck(env)) {
			clearException(env);
			usleep(10000);
			continue;
		}
		if (idx >= 0) {
			(*env)->CallVoidMethod(env, m->decoder, m->releaseOut, idx, JNI_TRUE);
			clearException(env);
		} else {
			usleep(5000);
		}
	}
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_RenderBegin(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	if (m->decoder == NULL || m->draining) {
		return;
	}
	m->draining = 1;
	if (pthread_create(&m->drain, NULL, drain, m) != 0) {
		m->draining = 0;
	}
}

static void stopDrain(Media *m)
{
	pthread_mutex_lock(&m->lock);
	int was = m->draining;
	m->draining = 0;
	pthread_mutex_unlock(&m->lock);
	if (was) {
		pthread_join(m->drain, NULL);
	}
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_RenderEnd(JNIEnv *env, jobject self, jlong h)
{
	stopDrain(M(h));
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_PrepareClose(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	pthread_mutex_lock(&m->lock);
	m->closing = 1;
	m->playing = 0;
	pthread_mutex_unlock(&m->lock);
}

JNIEXPORT void JNICALL Java_com_rensario_andplayer_LDMediaNative_CloseFile(JNIEnv *env, jobject self, jlong h)
{
	Media *m = M(h);
	stopDrain(m);
	if (m->decoder != NULL) {
		(*env)->DeleteGlobalRef(env, m->decoder);
	}
	if (m->info != NULL) {
		(*env)->DeleteGlobalRef(env, m->info);
	}
	fclose(m->file);
	pthread_mutex_destroy(&m->lock);
	free(m);
}
