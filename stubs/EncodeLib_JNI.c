/*
 * 本地库 EncodeLib_JNI 的替身（stand-in），不是真正的本地库：真正的库无法获得。
 * 只实现被调用的 Encode 和 Decode：每个字节与固定的 KEY 异或后写成两个十六进制字符，
 * Decode 反过来还原。返回写入的字节数；输入无法解码或空间不够时返回负数。
 */
#include <jni.h>

#define KEY 0x5A

static const char hex[] = "0123456789abcdef";

/* buff 中可写的字节数：maxLen 与数组实际长度中较小的一个 */
static jint room(JNIEnv *env, jbyteArray buff, jint maxLen)
{
	jint len = (*env)->GetArrayLength(env, buff);
	return maxLen < len ? maxLen : len;
}

static int digit(jbyte c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	return -1;
}

JNIEXPORT jint JNICALL Java_com_galvevo_encode_HTTPEncodeUtil_Encode(JNIEnv *env, jclass cls,
		jbyteArray src, jint srcLen, jbyteArray buff, jint maxLen)
{
	jbyte *in, *out;
	jint i;

	if (srcLen < 0 || srcLen > (*env)->GetArrayLength(env, src) || srcLen * 2 > room(env, buff, maxLen))
		return -1;
	in = (*env)->GetByteArrayElements(env, src, NULL);
	out = (*env)->GetByteArrayElements(env, buff, NULL);
	for (i = 0; i < srcLen; i++) {
		unsigned char b = (unsigned char) in[i] ^ KEY;
		out[2 * i] = hex[b >> 4];
		out[2 * i + 1] = hex[b & 15];
	}
	(*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, buff, out, 0);
	return srcLen * 2;
}

JNIEXPORT jint JNICALL Java_com_galvevo_encode_HTTPEncodeUtil_Decode(JNIEnv *env, jclass cls,
		jbyteArray src, jint srcLen, jbyteArray buff, jint maxLen)
{
	jbyte *in, *out;
	jint i, ret = srcLen / 2;

	if (srcLen < 0 || srcLen % 2 != 0 || srcLen > (*env)->GetArrayLength(env, src) || ret > room(env, buff, maxLen))
		return -1;
	in = (*env)->GetByteArrayElements(env, src, NULL);
	out = (*env)->GetByteArrayElements(env, buff, NULL);
	for (i = 0; i < ret; i++) {
		int high = digit(in[2 * i]), low = digit(in[2 * i + 1]);
		if (high < 0 || low < 0) {
			ret = -1;
			break;
		}
		out[i] = (jbyte) ((high << 4 | low) ^ KEY);
	}
	(*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, buff, out, ret < 0 ? JNI_ABORT : 0);
	return ret;
}
