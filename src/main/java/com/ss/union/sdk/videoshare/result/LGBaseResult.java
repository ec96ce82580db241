/*
 * Holds a result's error number and message. The static block fills a fixed table of Chinese
 * messages for storage, recording, editing and sharing errors, keyed by negative numbers.
 * setErrMsg can replace the looked-up text afterwards.
 */
package com.ss.union.sdk.videoshare.result;

import android.util.SparseArray;

/**
 * errno 0 is success; otherwise errno and message tell why not. Setting an errno sets its message.
 */
public class LGBaseResult {
    private static final SparseArray<String> messages = new SparseArray<>();

    static {
        messages.put(-202, "存储不可用");
        messages.put(-2002, "系统版本低于Android 5.0，不支持录屏");
        messages.put(-2003, "缺少录屏所需的权限");
        messages.put(-2004, "用户拒绝了录屏");
        messages.put(-2006, "存储空间不足");
        messages.put(-2008, "录屏时间过短");
        messages.put(-2009, "录屏出错");
        messages.put(-3001, "视频时长过短");
        messages.put(-3002, "视频不存在或无法导入");
        messages.put(-3003, "视频剪辑出错");
        messages.put(-3004, "视频合成失败");
        messages.put(-3005, "缺少存储权限");
        messages.put(-3006, "当前设备不支持智能剪辑");
        messages.put(-4001, "未安装抖音");
        messages.put(-4002, "分享的视频不存在");
    }

    private int errno;
    private String errMsg;

    public int getErrNo() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
        // Any number not in the table, including 0, gets "" as its message. A custom text set with
        // setErrMsg must therefore come after setErrno, or it is overwritten.
        this.errMsg = messages.get(errno, "");
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
