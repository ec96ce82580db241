/*
 * Builds a JSON crash report for a throwable. The report holds the stack trace of the throwable
 * and of up to two levels of its cause chain, the crash time, the process name, and a marker when
 * the process is not the main one. When the crashing thread is the main looper's thread and a
 * context is given, the report also gets memory figures for this process and for the whole system.
 * Any failure while filling the report is logged, and the partly filled object is returned instead
 * of being thrown.
 */
package com.ss.union.gamecommon.applog;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Looper;

import com.ss.union.gamecommon.util.MemoryInfoUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.SystemMemoryUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * 崩溃事件上报工具方法
 */
public class CrashReporter {

    /**
     * Returns null only for a null throwable. Otherwise it returns a JSONObject, which may be
     * partly filled if a step inside the try fails.
     */
    public static JSONObject collectCrashInfo(Context context, Thread thread, Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            Throwable cause = throwable.getCause();
            if (cause != null) {
                // The first and second causes are each printed after the top-level trace into the
                // same writer, so "data" holds all of them in order.
                cause.printStackTrace(printWriter);
                Throwable cause2 = cause.getCause();
                if (cause2 != null) {
                    cause2.printStackTrace(printWriter);
                }
            }
            String result = stringWriter.toString();
            printWriter.close();

            if (result == null) {
                return json;
            }
            json.put("data", result);
            json.put("crash_time", System.currentTimeMillis());
            json.put("process_name", MiuiUtils.getProcessName(context));
            boolean mainProcess = MiuiUtils.isMainProcess(context);
            // The remote_process key is only written, with value 1, for a non-main process, so a
            // missing key means the main process.
            if (!mainProcess) {
                json.put("remote_process", 1);
            }
            // 只在主线程崩溃时采集内存信息
            if (Looper.getMainLooper().getThread() == thread && context != null) {
                // memory_info
                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                // Debug.getMemoryInfo fills in the figures for the current process, reported in
                // kilobytes.
                Debug.getMemoryInfo(memoryInfo);
                JSONObject memoryInfoJson = new JSONObject();
                memoryInfoJson.put("dalvikPrivateDirty", memoryInfo.dalvikPrivateDirty);
                memoryInfoJson.put("dalvikPss", memoryInfo.dalvikPss);
                memoryInfoJson.put("dalvikSharedDirty", memoryInfo.dalvikSharedDirty);
                memoryInfoJson.put("nativePrivateDirty", memoryInfo.nativePrivateDirty);
                memoryInfoJson.put("nativePss", memoryInfo.nativePss);
                memoryInfoJson.put("nativeSharedDirty", memoryInfo.nativeSharedDirty);
                memoryInfoJson.put("otherPrivateDirty", memoryInfo.otherPrivateDirty);
                memoryInfoJson.put("otherPss", memoryInfo.otherPss);
                memoryInfoJson.put("otherSharedDirty", memoryInfo.otherSharedDirty);
                memoryInfoJson.put("totalPrivateClean", MemoryInfoUtils.getTotalPrivateClean(memoryInfo));
                memoryInfoJson.put("totalPrivateDirty", memoryInfo.getTotalPrivateDirty());
                memoryInfoJson.put("totalPss", memoryInfo.getTotalPss());
                memoryInfoJson.put("totalSharedClean", MemoryInfoUtils.getTotalSharedClean(memoryInfo));
                memoryInfoJson.put("totalSharedDirty", memoryInfo.getTotalSharedDirty());
                memoryInfoJson.put("totalSwappablePss", MemoryInfoUtils.getTotalSwappablePss(memoryInfo));
                json.put("memory_info", memoryInfoJson);

                // sys_memory_info
                JSONObject sysMemInfoJson = new JSONObject();
                // ActivityManager.MemoryInfo gives availMem, threshold and totalMem in bytes.
                // lowMemory is true once availMem drops to threshold or below.
                ActivityManager.MemoryInfo sysMemInfo = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getMemoryInfo(sysMemInfo);
                sysMemInfoJson.put("availMem", sysMemInfo.availMem);
                sysMemInfoJson.put("lowMemory", sysMemInfo.lowMemory);
                sysMemInfoJson.put("threshold", sysMemInfo.threshold);
                sysMemInfoJson.put("totalMem", SystemMemoryUtils.getTotalMem(sysMemInfo));
                json.put("sys_memory_info", sysMemInfoJson);
            }
        } catch (Throwable t) {
            // Keys already put before the failure stay in json. For example, if the system service
            // call throws, memory_info is present but sys_memory_info is not.
            Logger.e("CrashUtil", "handle crash exception: " + t);
        }
        return json;
    }
}
