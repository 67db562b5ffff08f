/*
 * A null-safe emptiness check, under which a string of spaces is not empty.
 */
package cn.uc.un.sdk.common.util;

public final class StringUtil {

    /**字符串为null或""时返回true*/
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
