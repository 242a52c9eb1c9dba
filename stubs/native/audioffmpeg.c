/*
 * Stand-in for the FFmpeg audio decoder behind talbevan.com.nativelibs.FFmpegAudio. naInit takes
 * the codec the way MultiPartClient passes it (FFmpeg codec id, bits per coded sample, channels,
 * sample rate) and keeps the codec in the object's cdata field; decode turns a part of G.711
 * mu-law, A-law or 16-bit little-endian PCM into 16-bit PCM and hands it back through
 * didReceivedPcmData; finish ends decoding. Only 8 kHz mono is taken: the player's track is that.
 */
#include <jni.h>

#define CODEC_PCM_S16LE 65536
#define CODEC_PCM_MULAW 65542
#define CODEC_PCM_ALAW 65543

static jfieldID cdata(JNIEnv *env, jobject self) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "cdata", "I");
}

static short mulaw(unsigned char u) {
	u = ~u;
	int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
	return (u & 0x80) ? 0x84 - t : t - 0x84;
}

static short alaw(unsigned char a) {
	a ^= 0x55;
	int seg = (a & 0x70) >> 4, t = (a & 0x0f) << 4;
	t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
	return (a & 0x80) ? t : -t;
}

JNIEXPORT jint JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_naInit(JNIEnv *env, jobject self,
		jint codec_id, jint bit_per_coded_sample, jint channels, jint sample_rate) {
	int bits = codec_id == CODEC_PCM_S16LE ? 16 : 8;
	if ((codec_id != CODEC_PCM_S16LE && codec_id != CODEC_PCM_MULAW && codec_id != CODEC_PCM_ALAW)
			|| bit_per_coded_sample != bits || channels != 1 || sample_rate != 8000)
		return 0;
	(*env)->SetIntField(env, self, cdata(env, self), codec_id);
	return 1;
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_decode(JNIEnv *env, jobject self,
		jobject inBuffer, jint inBufferLen) {
	int codec = (*env)->GetIntField(env, self, cdata(env, self));
	unsigned char *in = (*env)->GetDirectBufferAddress(env, inBuffer);
	if (codec == 0 || in == NULL)
		return;
	int n = codec == CODEC_PCM_S16LE ? inBufferLen / 2 : inBufferLen;
	jbyteArray out = (*env)->NewByteArray(env, n * 2);
	jbyte *pcm = (*env)->GetByteArrayElements(env, out, NULL);
	for (int i = 0; i < n; i++) {
		int s = codec == CODEC_PCM_S16LE ? (short) (in[2 * i] | in[2 * i + 1] << 8)
				: codec == CODEC_PCM_MULAW ? mulaw(in[i]) : alaw(in[i]);
		/* 16-bit little-endian, as the track takes it */
		pcm[2 * i] = s & 0xff;
		pcm[2 * i + 1] = (s >> 8) & 0xff;
	}
	(*env)->ReleaseByteArrayElements(env, out, pcm, 0);
	jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "didReceivedPcmData", "([BI)V");
	(*env)->CallVoidMethod(env, self, cb, out, n * 2);
	(*env)->DeleteLocalRef(env, out);
}

JNIEXPORT void JNICALL Java_talbevan_com_nativelibs_FFmpegAudio_finish(JNIEnv *env, jobject self) {
	(*env)->SetIntField(env, self, cdata(env, self), 0);
}
