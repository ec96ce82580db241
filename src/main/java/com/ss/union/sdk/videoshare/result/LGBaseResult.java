package com.ss.union.sdk.videoshare.result;

/**
 * errno 0 is success; otherwise errno and message tell why not.
 */
public class LGBaseResult {
    private int errno;
    private String errMsg;

    public int getErrNo() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
