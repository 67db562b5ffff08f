/*
 * True only for MEDIA_MOUNTED, so a read-only mount or an absent card gives false.
 */
package cn.uc.un.sdk.common.util;

import android.os.Environment;

public final class FileUtil {

    /**SDCard(外部存储)是否已挂载*/
    public static boolean isSDCardMouted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
