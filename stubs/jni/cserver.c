/* Stands in for the native library "cserver": the local content server behind LocalContentsServer,
 * which serves the phone's own files to the speaker. Its methods go to stubs.ContentServer when
 * that class exists; without it the server does not start and adds no content. */
#include "fwd.h"

#define LCS(n) Java_com_zendanor_CocoonLib_service_LocalContentsServer_JNI_1##n
#define C "stubs/ContentServer"

JNIEXPORT jboolean JNICALL LCS(start)(JNIEnv *env, jobject self, jstring addr, jshort port,
                                      jstring name) {
    FWD(Boolean, JNI_FALSE, C, "JNI_start", "(" O S "S" S ")Z", self, addr, port, name);
}

JNIEXPORT jboolean JNICALL LCS(stop)(JNIEnv *env, jobject self) {
    FWD(Boolean, JNI_FALSE, C, "JNI_stop", "(" O ")Z", self);
}

JNIEXPORT jboolean JNICALL LCS(addContent)(JNIEnv *env, jobject self, jstring path, jstring file,
                                           jstring profile) {
    FWD(Boolean, JNI_FALSE, C, "JNI_addContent", "(" O S S S ")Z", self, path, file, profile);
}

JNIEXPORT void JNICALL LCS(setRendererAccessControl)(JNIEnv *env, jobject self, jstring query,
                                                     jstring source, jstring filter) {
    FWD_VOID(C, "JNI_setRendererAccessControl", "(" O S S S ")V", self, query, source, filter);
}
