package android.text;

/**
 * Stand-in for the Android framework's TextUtils: only the equals that generated action proxies call.
 */
public class TextUtils {
    public static boolean equals(CharSequence a, CharSequence b) {
        return a == b || (a != null && b != null && a.toString().contentEquals(b));
    }
}
