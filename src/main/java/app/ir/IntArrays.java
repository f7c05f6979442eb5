/*
 * Returns the varargs array as given, letting callers write int patterns inline.
 */
package app.ir;

public abstract class IntArrays {

    public static int[] asArray(int... values) {
        return values;
    }

}
