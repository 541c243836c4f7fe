/*
 * sdkLogic: stand-in for the device SDK's native core (libsdkLogic.so), written for this build
 * because the original library is not available. It implements every native method of
 * com.rensario.ldJavaSdk.BaseInterface.
 *
 * Connect starts a worker thread that calls com.rensario.sdkDevice.AndroidDevice.connect() (it
 * blocks while the app is asked for the Bluetooth name), then pulls device frames through
 * AndroidDevice.getData() while the link is up. The result of a connect and a disconnect is
 * queued and handed to the IConnectResault from OnLoop, i.e. on the thread that runs the SDK's
 * loop (the main thread). Frames are 20 bytes, 0xAA ... 0xBB, byte 1 the packet type; the Read*
 * methods decode the latest frame of each type with the layout the project's own
 * com.lorvitix.bluetoothConnection.BluetoothConnection documents:
 *   type 1 (device):  [2] device type, [3..4] model, [7..18] device number
 *   type 2 (normal):  [4] drag, [5] key code, [6] cadence, [7..8] speed (LE, 1/100 km/h),
 *                     [11..12] direction X (LE signed), [13..14] direction Y (LE signed),
 *                     [15..16] distance (LE), [17..18] time in s (LE)
 *   type 3 (health):  [4] heart beat
 * Values no frame carries (protocol version, manufacturer code, machine limits) read as "" / 0.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>

#define FRAME_LEN 20

static JavaVM *g_vm = NULL;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static jclass g_device = NULL; /* com.rensario.sdkDevice.AndroidDevice */
static jmethodID g_connect, g_disconnect, g_getData, g_sendData;
static jobject g_result = NULL; /* IConnectResault given to Connect */

/* 0 idle, 1 connecting, 2 connected */
static int g_state = 0;
static int g_generation = 0;   /* bumped by Destroy/Disconnect: an old worker's results are dropped */
static int g_worker = 0;       /* a worker thread is running for g_generation */

/* events for OnLoop: bit 1 success, 2 failed, 4 disconnected */
static int g_events = 0;

static unsigned char g_frames[6][FRAME_LEN];
static int g_have[6];
static unsigned char g_last[FRAME_LEN];
static int g_haveLast = 0;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static int lookup(JNIEnv *env)
{
	if (g_device != NULL) {
		return 1;
	}
	jclass c = (*env)->FindClass(env, "com/rensario/sdkDevice/AndroidDevice");
	if (c == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	g_connect = (*env)->GetStaticMethodID(env, c, "connect", "()Z");
	g_disconnect = (*env)->GetStaticMethodID(env, c, "disconnect", "()V");
	g_getData = (*env)->GetStaticMethodID(env, c, "getData", "([B)Z");
	g_sendData = (*env)->GetStaticMethodID(env, c, "sendData", "([B)Z");
	g_device = (jclass) (*env)->NewGlobalRef(env, c);
	return 1;
}

static void clearException(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* keeps a valid 0xAA ... 0xBB frame as the latest of its type */
static void takeFrame(const unsigned char *f)
{
	if (f[0] != 0xAA || f[FRAME_LEN - 1] != 0xBB) {
		return;
	}
	pthread_mutex_lock(&g_lock);
	int type = f[1];
	if (type >= 1 && type <= 5) {
		memcpy(g_frames[type], f, FRAME_LEN);
		g_have[type] = 1;
	}
	memcpy(g_last, f, FRAME_LEN);
	g_haveLast = 1;
	pthread_mutex_unlock(&g_lock);
}

static void *worker(void *arg)
{
	int gen = (int) (long) arg;
	JNIEnv *env = NULL;
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) {
		return NULL;
	}

	jboolean ok = (*env)->CallStaticBooleanMethod(env, g_device, g_connect);
	clearException(env);

	pthread_mutex_lock(&g_lock);
	int current = (gen == g_generation);
	if (current) {
		g_state = ok ? 2 : 0;
		g_events |= ok ? 1 : 2;
	}
	pthread_mutex_unlock(&g_lock);

	jbyteArray buf = (*env)->NewByteArray(env, FRAME_LEN);
	unsigned char frame[FRAME_LEN];
	while (current && ok) {
		memset(frame, 0, FRAME_LEN);
		(*env)->SetByteArrayRegion(env, buf, 0, FRAME_LEN, (jbyte *) frame);
		jboolean got = (*env)->CallStaticBooleanMethod(env, g_device, g_getData, buf);
		clearException(env);
		pthread_mutex_lock(&g_lock);
		current = (gen == g_generation) && g_state == 2;
		pthread_mutex_unlock(&g_lock);
		if (!current) {
			break;
		}
		if (got) {
			(*env)->GetByteArrayRegion(env, buf, 0, FRAME_LEN, (jbyte *) frame);
			takeFrame(frame);
		} else {
			usleep(10000);
		}
	}
	(*env)->DeleteLocalRef(env, buf);

	pthread_mutex_lock(&g_lock);
	if (gen == g_generation) {
		g_worker = 0;
	}
	pthread_mutex_unlock(&g_lock);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

static void resetFrames(void)
{
	memset(g_have, 0, sizeof(g_have));
	g_haveLast = 0;
}

JNIEXPORT jboolean JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_Connect(JNIEnv *env, jobject self, jobject result)
{
	if (result == NULL || !lookup(env)) {
		return JNI_FALSE;
	}
	pthread_mutex_lock(&g_lock);
	if (g_worker && g_result != NULL && (*env)->IsSameObject(env, g_result, result)) {
		/* this client's connect is already under way; another client's supersedes it */
		pthread_mutex_unlock(&g_lock);
		return JNI_FALSE;
	}
	if (g_result != NULL) {
		(*env)->DeleteGlobalRef(env, g_result);
	}
	g_result = (*env)->NewGlobalRef(env, result);
	g_generation++;
	g_state = 1;
	g_worker = 1;
	g_events = 0;
	resetFrames();
	int gen = g_generation;
	pthread_mutex_unlock(&g_lock);

	pthread_t t;
	if (pthread_create(&t, NULL, worker, (void *) (long) gen) != 0) {
		pthread_mutex_lock(&g_lock);
		g_worker = 0;
		g_state = 0;
		pthread_mutex_unlock(&g_lock);
		return JNI_FALSE;
	}
	pthread_detach(t);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_Disconnect(JNIEnv *env, jobject self)
{
	if (!lookup(env)) {
		return JNI_FALSE;
	}
	pthread_mutex_lock(&g_lock);
	int was = g_state;
	g_generation++;
	g_worker = 0;
	g_state = 0;
	if (was == 2) {
		g_events |= 4;
	}
	pthread_mutex_unlock(&g_lock);
	(*env)->CallStaticVoidMethod(env, g_device, g_disconnect);
	clearException(env);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_Reconnect(JNIEnv *env, jobject self, jobject result)
{
	Java_com_rensario_ldJavaSdk_BaseInterface_Disconnect(env, self);
	return Java_com_rensario_ldJavaSdk_BaseInterface_Connect(env, self, result);
}

JNIEXPORT void JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_Destroy(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&g_lock);
	g_generation++;
	g_worker = 0;
	g_state = 0;
	g_events = 0;
	resetFrames();
	jobject old = g_result;
	g_result = NULL;
	pthread_mutex_unlock(&g_lock);
	if (old != NULL) {
		(*env)->DeleteGlobalRef(env, old);
	}
	if (lookup(env)) {
		(*env)->CallStaticVoidMethod(env, g_device, g_disconnect);
		clearException(env);
	}
}

JNIEXPORT void JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_LDSleep(JNIEnv *env, jobject self, jint millTime)
{
	if (millTime > 0) {
		usleep((useconds_t) millTime * 1000);
	}
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_GetConnectState(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&g_lock);
	int s = g_state;
	pthread_mutex_unlock(&g_lock);
	return s;
}

JNIEXPORT jstring JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_GetSDKVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "1.0");
}

JNIEXPORT jboolean JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_IsConnected(JNIEnv *env, jobject self)
{
	return Java_com_rensario_ldJavaSdk_BaseInterface_GetConnectState(env, self) == 2;
}

/* hands queued connect results to the IConnectResault on the loop's thread */
JNIEXPORT void JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_OnLoop(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&g_lock);
	int ev = g_events;
	g_events = 0;
	jobject cb = (ev && g_result != NULL) ? (*env)->NewLocalRef(env, g_result) : NULL;
	pthread_mutex_unlock(&g_lock);
	if (cb == NULL) {
		return;
	}
	jclass c = (*env)->GetObjectClass(env, cb);
	if (ev & 2) {
		(*env)->CallVoidMethod(env, cb, (*env)->GetMethodID(env, c, "onFailed", "()V"));
		clearException(env);
	}
	if (ev & 1) {
		(*env)->CallVoidMethod(env, cb, (*env)->GetMethodID(env, c, "onSuccess", "()V"));
		clearException(env);
	}
	if (ev & 4) {
		(*env)->CallVoidMethod(env, cb, (*env)->GetMethodID(env, c, "onDisconnect", "()V"));
		clearException(env);
	}
	(*env)->DeleteLocalRef(env, c);
	(*env)->DeleteLocalRef(env, cb);
}

JNIEXPORT jboolean JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_SendTODevice(JNIEnv *env, jobject self, jbyteArray bts, jint size)
{
	if (bts == NULL || !lookup(env)) {
		return JNI_FALSE;
	}
	jsize len = (*env)->GetArrayLength(env, bts);
	if (size < 0 || size > len) {
		size = len;
	}
	jbyteArray out = (*env)->NewByteArray(env, size);
	jbyte *src = (*env)->GetByteArrayElements(env, bts, NULL);
	(*env)->SetByteArrayRegion(env, out, 0, size, src);
	(*env)->ReleaseByteArrayElements(env, bts, src, JNI_ABORT);
	jboolean ok = (*env)->CallStaticBooleanMethod(env, g_device, g_sendData, out);
	clearException(env);
	(*env)->DeleteLocalRef(env, out);
	return ok;
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadAPakage(JNIEnv *env, jobject self, jbyteArray data)
{
	if (data == NULL) {
		return 0;
	}
	unsigned char f[FRAME_LEN];
	pthread_mutex_lock(&g_lock);
	int have = g_haveLast;
	memcpy(f, g_last, FRAME_LEN);
	pthread_mutex_unlock(&g_lock);
	jsize len = (*env)->GetArrayLength(env, data);
	if (!have || len < FRAME_LEN) {
		return 0;
	}
	(*env)->SetByteArrayRegion(env, data, 0, FRAME_LEN, (jbyte *) f);
	return FRAME_LEN;
}

/* copies the latest frame of a type; 0 when none came yet */
static int frameOf(int type, unsigned char *f)
{
	pthread_mutex_lock(&g_lock);
	int have = g_have[type];
	if (have) {
		memcpy(f, g_frames[type], FRAME_LEN);
	}
	pthread_mutex_unlock(&g_lock);
	return have;
}

static int byteAt(int type, int i)
{
	unsigned char f[FRAME_LEN];
	return frameOf(type, f) ? f[i] : 0;
}

static int u16At(int type, int lo)
{
	unsigned char f[FRAME_LEN];
	return frameOf(type, f) ? (f[lo] | (f[lo + 1] << 8)) : 0;
}

static jstring hexOf(JNIEnv *env, int type, const int *idx, int n, const char *prefix)
{
	unsigned char f[FRAME_LEN];
	if (!frameOf(type, f)) {
		return (*env)->NewStringUTF(env, "");
	}
	char s[64];
	int p = snprintf(s, sizeof(s), "%s", prefix);
	for (int i = 0; i < n; i++) {
		p += snprintf(s + p, sizeof(s) - p, "%02x", f[idx[i]]);
	}
	return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jstring JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadProtocolVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadManufacturerDeviceCode(JNIEnv *env, jobject self)
{
	static const int idx[] = { 4, 3 };
	return hexOf(env, 1, idx, 2, "0X");
}

JNIEXPORT jstring JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadManufacturerCode(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadDeviceType(JNIEnv *env, jobject self)
{
	static const int idx[] = { 2 };
	return hexOf(env, 1, idx, 1, "");
}

JNIEXPORT jstring JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadDeviceNumber(JNIEnv *env, jobject self)
{
	static const int idx[] = { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
	return hexOf(env, 1, idx, 12, "0X");
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadMaxSpeedOfRunningMachine(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadMaxGradientOfRunningMachine(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadHeartBeat(JNIEnv *env, jobject self)
{
	return byteAt(3, 4);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadSpeed(JNIEnv *env, jobject self)
{
	return u16At(2, 7);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadDistance(JNIEnv *env, jobject self)
{
	return u16At(2, 15);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_Readcadence(JNIEnv *env, jobject self)
{
	return byteAt(2, 6);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadTime(JNIEnv *env, jobject self)
{
	return u16At(2, 17);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadDrag(JNIEnv *env, jobject self)
{
	return byteAt(2, 4);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadKeyCode(JNIEnv *env, jobject self)
{
	return byteAt(2, 5);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadDirectionX(JNIEnv *env, jobject self)
{
	return (short) u16At(2, 11);
}

JNIEXPORT jint JNICALL Java_com_rensario_ldJavaSdk_BaseInterface_ReadDirectionY(JNIEnv *env, jobject self)
{
	return (short) u16At(2, 13);
}
