/*
 * Base result holding an error number and a message; subclasses fill errMsgMap in their
 * constructors.
 */
package com.ss.union.sdk.common.result;

import java.util.HashMap;
import java.util.Map;

/**
 * 结果基类：错误码及提示信息。未设置提示信息时按 errMsgMap 取错误码对应的文案。
 */
public class BaseResult {
    protected Map<Integer, String> errMsgMap = new HashMap<>();
    private int errNo;
    private String errMsg;
    private String sucMsg;

    public void setErrno(int errNo) {
        this.errNo = errNo;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setSucMsg(String sucMsg) {
        this.sucMsg = sucMsg;
    }

    /**
     * Picks the text in this order: an explicit error message, then the success message when errNo
     * is 0, then the map entry, or null if there is none. For example, errNo -5001 with nothing
     * set returns the -5001 entry.
     */
    public String getErrMsg() {
        if (errMsg != null) {
            return errMsg;
        }
        if (errNo == 0 && sucMsg != null) {
            return sucMsg;
        }
        return errMsgMap.get(errNo);
    }
}
