/*
 * Holds one media error: media type, error type and environment info are stored directly, while
 * code, extra, message and reason are read through from an ErrorDetail. When no detail has been
 * set, those four getters return 0, 0 and empty strings instead of throwing.
 */
package com.yunos.tv.player.error;

import com.yunos.tv.player.data.MediaType;

/**
 * IMediaError default implementation.
 *
 */
public class DefaultMediaError implements IMediaError {
    protected MediaType mediaType;
    protected ErrorType errorType;

    /**
     * Backs getCode, getExtra, getErrorMsg and getErrorReason, and stays null until setErrorDetail
     * is called.
     */
    protected ErrorDetail errorDetail;
    protected TsDownErrorInfo mediaEnvInfo;

    @Override
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mMediaType) {
        this.mediaType = mMediaType;
    }

    @Override
    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType mErrorType) {
        this.errorType = mErrorType;
    }

    public void setErrorDetail(ErrorDetail mErrorDetail) {
        this.errorDetail = mErrorDetail;
    }

    @Override
    public int getCode() {
        return errorDetail != null ? errorDetail.getCode() : 0;
    }

    @Override
    public int getExtra() {
        return errorDetail != null ? errorDetail.getExtra() : 0;
    }

    @Override
    public String getErrorMsg() {
        return errorDetail != null ? errorDetail.getErrorMessage() : "";
    }

    @Override
    public String getErrorReason() {
        return errorDetail == null ? "" : errorDetail.getErrorReason();
    }

    @Override
    public TsDownErrorInfo getMediaEnvInfo() {
        return mediaEnvInfo;
    }

    @Override
    public void setMediaEnvInfo(TsDownErrorInfo mediaEnvInfo) {
        this.mediaEnvInfo = mediaEnvInfo;
    }

}
