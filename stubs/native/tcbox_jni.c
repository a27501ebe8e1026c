/*
 * Stand-in for the native library tcbox_jni that com.bralevex.tcbox.data.SM3DigestHelper loads
 * (not in the repository). Written from the Java caller: sm3Hmac computes the HMAC of `in` under
 * `key` with the digest the Java side names by number, writes it into `hmac` and returns its
 * length (0 on failure). The HMAC itself is OpenSSL's libcrypto. The SM3 schemes 64/65/66 give
 * HMAC-SM3 cut to 160, 192 and 256 bits.
 */
#include <jni.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>

JNIEXPORT jint JNICALL Java_com_bralevex_tcbox_data_SM3DigestHelper_sm3Hmac(JNIEnv *env, jclass cls,
        jbyteArray key, jint lenkey, jbyteArray in, jint lenin, jint nidHash, jbyteArray hmac)
{
    const EVP_MD *md;
    unsigned int cut = 0, len = 0;
    unsigned char out[EVP_MAX_MD_SIZE];
    jbyte *k, *d;
    jsize room;

    switch (nidHash) {
    case 0: md = EVP_sha1(); break;
    case 1: md = EVP_sha256(); break;
    case 2: md = EVP_sha512(); break;
    case 64: md = EVP_sm3(); cut = 20; break;
    case 65: md = EVP_sm3(); cut = 24; break;
    case 66: md = EVP_sm3(); cut = 32; break;
    default: return 0;
    }
    if (key == NULL || in == NULL || hmac == NULL || lenkey < 0 || lenin < 0
            || lenkey > (*env)->GetArrayLength(env, key) || lenin > (*env)->GetArrayLength(env, in))
        return 0;

    k = (*env)->GetByteArrayElements(env, key, NULL);
    d = (*env)->GetByteArrayElements(env, in, NULL);
    if (HMAC(md, k, lenkey, (const unsigned char *) d, (size_t) lenin, out, &len) == NULL)
        len = 0;
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, in, d, JNI_ABORT);

    if (cut != 0 && len > cut)
        len = cut;
    /* Only what fits is copied; the full length is returned, so the caller sees a too-long result. */
    room = (*env)->GetArrayLength(env, hmac);
    (*env)->SetByteArrayRegion(env, hmac, 0, (jsize) len < room ? (jsize) len : room, (const jbyte *) out);
    return (jint) len;
}
