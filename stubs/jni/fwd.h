/* Shared by the stand-in JNI libraries (the .c files in stubs/jni). Each native method hands its
 * call on to a static Java method of the same name in a class of the package stubs, with the Java
 * object first for instance methods. If that class or method is not there, the native method
 * answers its default ("nothing found" or failure). A Java exception thrown there reaches the
 * app's caller. */
#include <jni.h>

static jmethodID stub_method(JNIEnv *env, const char *cls, const char *name, const char *sig,
                             jclass *c) {
    jmethodID m = NULL;
    *c = (*env)->FindClass(env, cls);
    if (*c) m = (*env)->GetStaticMethodID(env, *c, name, sig);
    if (!m) (*env)->ExceptionClear(env);
    return m;
}

/* Returns what the Java method returns (Kind: Int, Boolean, Object), or dflt without it. */
#define FWD(Kind, dflt, cls, name, sig, ...) do { jclass c_; \
    jmethodID m_ = stub_method(env, cls, name, sig, &c_); \
    return m_ ? (*env)->CallStatic##Kind##Method(env, c_, m_, __VA_ARGS__) : (dflt); } while (0)

#define FWD_VOID(cls, name, sig, ...) do { jclass c_; \
    jmethodID m_ = stub_method(env, cls, name, sig, &c_); \
    if (m_) (*env)->CallStaticVoidMethod(env, c_, m_, __VA_ARGS__); } while (0)

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
