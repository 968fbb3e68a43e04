/* Stands in for the native DLNA library "dandm": renderer discovery for DlnaManagerService and the
 * media renderer/server control for ContentPlayerManagerImpl. Discovery is done by
 * stubs.Discovery. The content player's methods go to stubs.ContentPlayer when that class exists;
 * without it they answer "nothing found" or failure. */
#include "fwd.h"

#define DMS(n) Java_com_zendanor_CocoonLib_service_DlnaManagerService_JNI_1##n
#define CPM(n) Java_com_zendanor_CocoonLib_service_ContentPlayerManagerImpl_JNI_1##n
#define D "stubs/Discovery"
#define P "stubs/ContentPlayer"
#define DEV "Lcom/zendanor/CocoonLib/dsddevice/DSDDevice;"
#define SI "com/zendanor/CocoonLib/service/ServerInfo"
#define CI "Lcom/zendanor/CocoonLib/service/ContentInfo;"
#define VS "Lcom/zendanor/CocoonLib/service/status/VolumeStatus;"
#define PS "Lcom/zendanor/CocoonLib/service/status/ContentPlayerStatus;"

/* DlnaManagerService */

JNIEXPORT void JNICALL DMS(setIpaddressInfo)(JNIEnv *env, jclass cls, jstring device, jstring addr,
                                             jstring mask) {
    FWD_VOID(D, "JNI_setIpaddressInfo", "(" S S S ")V", device, addr, mask);
}

JNIEXPORT jint JNICALL DMS(start)(JNIEnv *env, jobject self, jobject service, jstring lastUdn) {
    FWD(Int, -1, D, "JNI_start", "(" O O S ")I", self, service, lastUdn);
}

JNIEXPORT void JNICALL DMS(stop)(JNIEnv *env, jobject self) {
    FWD_VOID(D, "JNI_stop", "(" O ")V", self);
}

JNIEXPORT void JNICALL DMS(searchDevice)(JNIEnv *env, jobject self) {
    FWD_VOID(D, "JNI_searchDevice", "(" O ")V", self);
}

JNIEXPORT void JNICALL DMS(refreshDmrInfoList)(JNIEnv *env, jobject self) {
    FWD_VOID(D, "JNI_refreshDmrInfoList", "(" O ")V", self);
}

JNIEXPORT jobject JNICALL DMS(getRendererByUdn)(JNIEnv *env, jobject self, jstring udn) {
    FWD(Object, NULL, D, "JNI_getRendererByUdn", "(" O S ")" DEV, self, udn);
}

JNIEXPORT jboolean JNICALL DMS(isLastDeviceFind)(JNIEnv *env, jobject self, jstring udn) {
    FWD(Boolean, JNI_FALSE, D, "JNI_isLastDeviceFind", "(" O S ")Z", self, udn);
}

/* ContentPlayerManagerImpl */

JNIEXPORT jobjectArray JNICALL CPM(getServerList)(JNIEnv *env, jobject self) {
    /* No remote server: an empty array, as the caller reads its length. */
    FWD(Object, (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, SI), NULL),
        P, "JNI_getServerList", "(" O ")[L" SI ";", self);
}

JNIEXPORT void JNICALL CPM(refreshDmsInfoList)(JNIEnv *env, jobject self) {
    FWD_VOID(P, "JNI_refreshDmsInfoList", "(" O ")V", self);
}

JNIEXPORT jobjectArray JNICALL CPM(getContentList)(JNIEnv *env, jobject self, jstring uuid,
        jstring objId, jint offset, jint count, jstring prop) {
    FWD(Object, NULL, P, "JNI_getContentList", "(" O S S "II" S ")[" CI,
        self, uuid, objId, offset, count, prop);
}

JNIEXPORT jobjectArray JNICALL CPM(searchContentList)(JNIEnv *env, jobject self, jstring uuid,
        jstring objId, jint offset, jint count, jstring prop, jstring key, jint criteria) {
    FWD(Object, NULL, P, "JNI_searchContentList", "(" O S S "II" S S "I)[" CI,
        self, uuid, objId, offset, count, prop, key, criteria);
}

JNIEXPORT jint JNICALL CPM(getLastContentListCount)(JNIEnv *env, jobject self) {
    FWD(Int, 0, P, "JNI_getLastContentListCount", "(" O ")I", self);
}

JNIEXPORT jint JNICALL CPM(setLocalContent)(JNIEnv *env, jobject self, jstring picker, jstring uri,
                                            jstring metadata) {
    FWD(Int, -1, P, "JNI_setLocalContent", "(" O S S S ")I", self, picker, uri, metadata);
}

JNIEXPORT jint JNICALL CPM(setContent)(JNIEnv *env, jobject self, jstring picker, jstring server,
                                       jstring content) {
    FWD(Int, -1, P, "JNI_setContent", "(" O S S S ")I", self, picker, server, content);
}

JNIEXPORT void JNICALL CPM(setMonitoringFlag)(JNIEnv *env, jobject self, jint flag) {
    FWD_VOID(P, "JNI_setMonitoringFlag", "(" O "I)V", self, flag);
}

JNIEXPORT void JNICALL CPM(favorites)(JNIEnv *env, jobject self, jstring favorites) {
    FWD_VOID(P, "JNI_favorites", "(" O S ")V", self, favorites);
}

JNIEXPORT void JNICALL CPM(addServerNotifyListener)(JNIEnv *env, jobject self) {
    FWD_VOID(P, "JNI_addServerNotifyListener", "(" O ")V", self);
}

JNIEXPORT void JNICALL CPM(removeServerNotifyListener)(JNIEnv *env, jobject self) {
    FWD_VOID(P, "JNI_removeServerNotifyListener", "(" O ")V", self);
}

JNIEXPORT jboolean JNICALL CPM(setMute)(JNIEnv *env, jobject self, jstring uuid, jint zone,
                                        jboolean value, jboolean isAvr) {
    FWD(Boolean, JNI_FALSE, P, "JNI_setMute", "(" O S "IZZ)Z", self, uuid, zone, value, isAvr);
}

/* play, stop, pause, next, previous: one renderer action each, false without a player. */
#define ACTION(n) JNIEXPORT jboolean JNICALL CPM(n)(JNIEnv *env, jobject self, jstring uuid) { \
    FWD(Boolean, JNI_FALSE, P, "JNI_" #n, "(" O S ")Z", self, uuid); }
ACTION(play)
ACTION(stop)
ACTION(pause)
ACTION(next)
ACTION(previous)

JNIEXPORT void JNICALL CPM(seek)(JNIEnv *env, jobject self, jstring uuid, jint position) {
    FWD_VOID(P, "JNI_seek", "(" O S "I)V", self, uuid, position);
}

JNIEXPORT jboolean JNICALL CPM(setPlayZone)(JNIEnv *env, jobject self, jstring uuid, jstring dmr) {
    FWD(Boolean, JNI_FALSE, P, "JNI_setPlayZone", "(" O S S ")Z", self, uuid, dmr);
}

JNIEXPORT jobject JNICALL CPM(setVolume)(JNIEnv *env, jobject self, jstring uuid, jint zone,
                                         jstring value, jboolean isAvr) {
    FWD(Object, NULL, P, "JNI_setVolume", "(" O S "I" S "Z)" VS, self, uuid, zone, value, isAvr);
}

JNIEXPORT jobject JNICALL CPM(getContentPlayerStatus)(JNIEnv *env, jobject self, jstring uuid,
        jint zone, jboolean isAvr, jint flags) {
    FWD(Object, NULL, P, "JNI_getContentPlayerStatus", "(" O S "IZI)" PS,
        self, uuid, zone, isAvr, flags);
}

JNIEXPORT jobject JNICALL CPM(getContent)(JNIEnv *env, jobject self, jstring uuid, jstring ip,
                                          jboolean isAvr) {
    FWD(Object, NULL, P, "JNI_getContent", "(" O S S "Z)" CI, self, uuid, ip, isAvr);
}

JNIEXPORT void JNICALL CPM(startStateMonitoring)(JNIEnv *env, jobject self, jstring uuid,
                                                 jobject obj, jboolean isAvr) {
    FWD_VOID(P, "JNI_startStateMonitoring", "(" O S O "Z)V", self, uuid, obj, isAvr);
}

JNIEXPORT void JNICALL CPM(endStateMonitoring)(JNIEnv *env, jobject self) {
    FWD_VOID(P, "JNI_endStateMonitoring", "(" O ")V", self);
}
