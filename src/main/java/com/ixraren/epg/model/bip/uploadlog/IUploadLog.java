/*
 * Contract for starting a log upload, implemented by CommonUploadLog.
 */
package com.ixraren.epg.model.bip.uploadlog;

public interface IUploadLog {
    static final int UPLOAD_SC_SUCCESS = 1;
    static final int UPLOAD_SC_FAILED = 2;
    static final int UPLOAD_SC_NEXT = 3;

    /**
     * 上报日志
     */
    public void uploadLog();
}
