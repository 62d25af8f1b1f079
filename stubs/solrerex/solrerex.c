/*
 * Stand-in for the native solrerex library: libsolrerex.so, loaded by System.loadLibrary("solrerex").
 * Each native method of solrerex.jni.Environment, solrerex.jni.Graph and solrerex.jni.GraphObject
 * that the program calls is handed, with its receiver and arguments, to the static method of
 * solrerex.stub.NativeBridge named after it (java/solrerex/stub/, which must be on the class path).
 * Contract readings (detailed in NativeBridge): graphDisjointSum(a, b) adds b to a (the first argument
 * receives the sum); conjunctiveType() is never null; rulesClosure stop 0 = until saturation, N > 0 =
 * at most N applications; in the type orders <order id1 id2>, id1 is the subtype of id2.
 * A Java exception thrown by NativeBridge stays pending and is raised by the native method.
 */
#include <jni.h>

#define O "Ljava/lang/Object;"

static jclass bridge_class(JNIEnv *env) {
	static jclass bridge = NULL;
	if (bridge == NULL) {
		jclass local = (*env)->FindClass(env, "solrerex/stub/NativeBridge");
		if (local == NULL) {
			return NULL;
		}
		bridge = (jclass) (*env)->NewGlobalRef(env, local);
		(*env)->DeleteLocalRef(env, local);
	}
	return bridge;
}

static jmethodID bridge_method(JNIEnv *env, const char *name, const char *signature) {
	jclass bridge = bridge_class(env);
	return bridge == NULL ? NULL : (*env)->GetStaticMethodID(env, bridge, name, signature);
}

/* Forwards a native method to NativeBridge.<name>(receiver, arguments...). */
#define CALL_VOID(name, signature, ...) \
	jmethodID m = bridge_method(env, name, signature); \
	if (m != NULL) (*env)->CallStaticVoidMethod(env, bridge_class(env), m, __VA_ARGS__)
#define CALL_OBJECT(name, signature, ...) \
	jmethodID m = bridge_method(env, name, signature); \
	return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, bridge_class(env), m, __VA_ARGS__)
#define CALL_INT(name, signature, ...) \
	jmethodID m = bridge_method(env, name, signature); \
	return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, bridge_class(env), m, __VA_ARGS__)

/* solrerex.jni.Environment */

JNIEXPORT void JNICALL Java_solrerex_jni_Environment_jni_1constructor(JNIEnv *env, jobject self) {
	CALL_VOID("environmentConstructor", "(" O ")V", self);
}

JNIEXPORT void JNICALL Java_solrerex_jni_Environment_jni_1destructor(JNIEnv *env, jobject self) {
	CALL_VOID("environmentDestructor", "(" O ")V", self);
}

JNIEXPORT void JNICALL Java_solrerex_jni_Environment_jni_1loadSupport(JNIEnv *env, jobject self, jobject stream, jobject hint) {
	CALL_VOID("environmentLoadSupport", "(" O O O ")V", self, stream, hint);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Environment_jni_1loadObjects(JNIEnv *env, jobject self, jobject stream, jobject hint) {
	CALL_OBJECT("environmentLoadObjects", "(" O O O ")" O, self, stream, hint);
}

JNIEXPORT void JNICALL Java_solrerex_jni_Environment_jni_1setIOConfig(JNIEnv *env, jobject self, jobject property, jboolean value) {
	CALL_VOID("environmentSetIOConfig", "(" O O "Z)V", self, property, value);
}

JNIEXPORT void JNICALL Java_solrerex_jni_Environment_jni_1deleteObject(JNIEnv *env, jobject self, jobject object) {
	CALL_VOID("environmentDeleteObject", "(" O O ")V", self, object);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Environment_jni_1findObject(JNIEnv *env, jobject self, jstring identifier) {
	CALL_OBJECT("environmentFindObject", "(" O O ")" O, self, identifier);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Environment_jni_1newGraph(JNIEnv *env, jobject self) {
	CALL_OBJECT("environmentNewGraph", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Environment_jni_1graphs(JNIEnv *env, jobject self) {
	CALL_OBJECT("environmentGraphs", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Environment_jni_1rules(JNIEnv *env, jobject self) {
	CALL_OBJECT("environmentRules", "(" O ")" O, self);
}

JNIEXPORT jint JNICALL Java_solrerex_jni_Environment_jni_1projectionNum(JNIEnv *env, jobject self, jobject from, jobject to) {
	CALL_INT("environmentProjectionNum", "(" O O O ")I", self, from, to);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Environment_jni_1projectionFind(JNIEnv *env, jobject self, jobject from, jobject to) {
	CALL_OBJECT("environmentProjectionFind", "(" O O O ")" O, self, from, to);
}

JNIEXPORT void JNICALL Java_solrerex_jni_Environment_jni_1graphDisjointSum(JNIEnv *env, jobject self, jobject input, jobject output) {
	CALL_VOID("environmentGraphDisjointSum", "(" O O O ")V", self, input, output);
}

JNIEXPORT jint JNICALL Java_solrerex_jni_Environment_jni_1graphNormalize(JNIEnv *env, jobject self, jobject graph) {
	CALL_INT("environmentGraphNormalize", "(" O O ")I", self, graph);
}

JNIEXPORT jint JNICALL Java_solrerex_jni_Environment_jni_1rulesClosure(JNIEnv *env, jobject self, jobject graph, jobject rules, jint stop_at_result) {
	CALL_INT("environmentRulesClosure", "(" O O O "I)I", self, graph, rules, stop_at_result);
}

/* solrerex.jni.Graph */

JNIEXPORT jobject JNICALL Java_solrerex_jni_Graph_jni_1name(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphName", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Graph_jni_1findByIdentifier(JNIEnv *env, jobject self, jstring identifier) {
	CALL_OBJECT("graphFindByIdentifier", "(" O O ")" O, self, identifier);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_Graph_jni_1nodes(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphNodes", "(" O ")" O, self);
}

/* solrerex.jni.GraphObject */

JNIEXPORT jobject JNICALL Java_solrerex_jni_GraphObject_jni_1objectType(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphObjectObjectType", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_GraphObject_jni_1type(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphObjectType", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_GraphObject_jni_1conjunctiveType(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphObjectConjunctiveType", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_GraphObject_jni_1referentType(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphObjectReferentType", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_GraphObject_jni_1individual(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphObjectIndividual", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_GraphObject_jni_1identifier(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphObjectIdentifier", "(" O ")" O, self);
}

JNIEXPORT jobject JNICALL Java_solrerex_jni_GraphObject_jni_1neighbourhood(JNIEnv *env, jobject self) {
	CALL_OBJECT("graphObjectNeighbourhood", "(" O ")" O, self);
}
