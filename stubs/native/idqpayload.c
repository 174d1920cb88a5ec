/* Stand-in for the maker's native payload library (IDQPayload's two native methods): it tells apart
   the payloads the stand-in server issues, "IDQ-INVITATION:<token>" and "IDQ-CHALLENGE:<token>". */
#include <jni.h>
#include <string.h>

/* One slot per type (0 INVALID, 1 INVITATION, 2 CHALLENGE); a handle points at its type's slot. */
static jint types[] = {0, 1, 2};

static int has_prefix(const char *text, const char *prefix)
{
    size_t n = strlen(prefix);
    return strncmp(text, prefix, n) == 0 && text[n] != '\0';
}

JNIEXPORT jobject JNICALL
Java_com_belsavia_idq_IDQPayload_nativePayloadConstruct(JNIEnv *env, jobject self, jstring encoded)
{
    int type = 0;
    if (encoded != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, encoded, NULL);
        if (text == NULL)
            return NULL;
        type = has_prefix(text, "IDQ-INVITATION:") ? 1 : has_prefix(text, "IDQ-CHALLENGE:") ? 2 : 0;
        (*env)->ReleaseStringUTFChars(env, encoded, text);
    }
    return (*env)->NewDirectByteBuffer(env, &types[type], sizeof(jint));
}

JNIEXPORT jint JNICALL
Java_com_belsavia_idq_IDQPayload_nativePayloadTypeGet(JNIEnv *env, jobject self, jobject handle)
{
    jint *type = handle == NULL ? NULL : (*env)->GetDirectBufferAddress(env, handle);
    return type == NULL ? 0 : *type;
}
