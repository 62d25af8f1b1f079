package solrerex.jni;

/**
 * Common superclass of the objects whose counterpart lives in the native solrerex library.
 */
public class JniObject {
}
