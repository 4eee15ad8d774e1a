/* Stand-in for the native game, libidlehero, which can't be had here. Each native method of
 * IdleHero writes one line through android.util.Log.i with tag "idlehero": the method's name and
 * its argument, so a run shows what reached the game. */
#include <jni.h>

static void log_line(JNIEnv *env, const char *name, jstring arg) {
	jstring line = (*env)->NewStringUTF(env, name);
	if (arg != NULL) {
		jclass string = (*env)->FindClass(env, "java/lang/String");
		jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
		line = (*env)->CallObjectMethod(env, line, concat, arg);
	}
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "idlehero"), line);
}

JNIEXPORT void JNICALL Java_com_ixmerex_idlehero_qh360_IdleHero_onGotTokenInfo(JNIEnv *env, jobject self, jstring accessToken) {
	log_line(env, "onGotTokenInfo ", accessToken);
}

JNIEXPORT void JNICALL Java_com_ixmerex_idlehero_qh360_IdleHero_onPaySuccess(JNIEnv *env, jobject self) {
	log_line(env, "onPaySuccess", NULL);
}

JNIEXPORT void JNICALL Java_com_ixmerex_idlehero_qh360_IdleHero_onSdkFinished(JNIEnv *env, jobject self) {
	log_line(env, "onSdkFinished", NULL);
}
