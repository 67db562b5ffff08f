/*
 * Holds the bridge names JsBridge accepts; any name not added here is rejected.
 */
package cn.uc.un.sdk.core.whitelist;

import java.util.HashSet;

public final class JsWhitelist {


    public static HashSet allowedNames;

    static {
        allowedNames = new HashSet(16);

        //设置标题
        allowedNames.add("SVTL");
        allowedNames.add("CHID");
        allowedNames.add("GTSI");
    }

}
