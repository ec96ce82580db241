package com.ss.union.gamecommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.ss.union.gamecommon.reflect.ReflectUtils;

import java.util.List;

/**
 * 系统与进程: whether the ROM is MIUI, and which process this is.
 */
public class MiuiUtils {

    /**
     * MIUI sets the system property ro.miui.ui.version.name; other ROMs leave it empty.
     */
    public static boolean isMiui() {
        // SystemProperties is reached by reflection. When it cannot be loaded or called, the
        // result is null and this gives false.
        Object version = ReflectUtils.forName("android.os.SystemProperties").invoke("get", "ro.miui.ui.version.name");
        return version instanceof String && !StringUtils.isEmpty((String) version);
    }

    /**
     * The name of the running process, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // The system can return null here.
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Matched by pid, since one package can run several processes.
                    if (info.pid == Process.myPid()) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The main process carries the package's own name; a process that cannot be named counts as
     * the main one.
     */
    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // Other processes of the app, for example com.app:push for package com.app, give false.
        return name == null || name.equals(context.getPackageName());
    }
}
