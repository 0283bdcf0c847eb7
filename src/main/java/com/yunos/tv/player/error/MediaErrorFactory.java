/*
 * Builds IMediaError objects for the player. Each static method creates a DefaultMediaError, sets
 * its media type and error type, builds an ErrorDetail through one of the
 * ErrorDetail.createErrorDetail overloads, and attaches it. The methods differ only in which of
 * code, extra, message, cause and detail text they pass on. None of them sets the environment
 * info, which stays null until setMediaEnvInfo is called on the result.
 */
package com.yunos.tv.player.error;

import com.yunos.tv.player.data.MediaType;

/**
 * MediaError factory.
 *
 */
public class MediaErrorFactory {


    /**
     * Code and message both come from the ErrorCodes value and no extra is passed; a null
     * errorCodes throws a NullPointerException at getCode.
     */
    public static IMediaError createError(MediaType mediaType, ErrorType errorType, ErrorCodes errorCodes) {
        DefaultMediaError error = new DefaultMediaError();
        error.setMediaType(mediaType);
        error.setErrorType(errorType);

        ErrorDetail detail = ErrorDetail.createErrorDetail(mediaType, errorCodes.getCode(), errorCodes.getMessage());
        error.setErrorDetail(detail);

        return error;
    }

    /**
     * Same as createError, but also forwards the caller's extra value with the code and message
     * from errorCodes.
     */
    public static IMediaError createErrorWithExtra(MediaType mediaType, ErrorType errorType, ErrorCodes errorCodes, int extra) {
        DefaultMediaError error = new DefaultMediaError();
        error.setMediaType(mediaType);
        error.setErrorType(errorType);

        ErrorDetail detail = ErrorDetail.createErrorDetail(mediaType, errorCodes.getCode(), extra, errorCodes.getMessage());
        error.setErrorDetail(detail);

        return error;

    }

    /**
     * Also hands the throwable to ErrorDetail as the cause; code and message still come from
     * errorCodes.
     */
    public static IMediaError createErrorWithCause(MediaType mediaType, ErrorType errorType, ErrorCodes errorCodes, int extra,
                                                   Throwable throwable) {
        DefaultMediaError error = new DefaultMediaError();
        error.setMediaType(mediaType);
        error.setErrorType(errorType);


        ErrorDetail detail = ErrorDetail.createErrorDetail(mediaType, errorCodes.getCode(), extra, errorCodes.getMessage(), throwable);
        error.setErrorDetail(detail);

        return error;
    }

    /**
     * Takes a raw numeric code and extra instead of an ErrorCodes value, and passes no message.
     */
    public static IMediaError createErrorFromCodes(MediaType mediaType, ErrorType errorType, int code, int extra) {
        DefaultMediaError error = new DefaultMediaError();
        error.setMediaType(mediaType);
        error.setErrorType(errorType);

        ErrorDetail detail = ErrorDetail.createErrorDetail(mediaType, code, extra);
        error.setErrorDetail(detail);

        return error;

    }

    /**
     * Like createErrorFromCodes, but with a message supplied by the caller.
     */
    public static IMediaError createErrorWithMessage(MediaType mediaType, ErrorType errorType, int code, int extra, String msg) {
        DefaultMediaError error = new DefaultMediaError();
        error.setMediaType(mediaType);
        error.setErrorType(errorType);

        ErrorDetail detail = ErrorDetail.createErrorDetail(mediaType, code, extra, msg);
        error.setErrorDetail(detail);

        return error;

    }

    /**
     * Passes everything ErrorDetail accepts here: code, extra, message, cause and an additional
     * detail string.
     */
    public static IMediaError createErrorWithDetails(MediaType mediaType, ErrorType errorType, int code, int extra, String msg,
                                                     Throwable throwable, String errorDetails) {
        DefaultMediaError error = new DefaultMediaError();
        error.setMediaType(mediaType);
        error.setErrorType(errorType);

        ErrorDetail detail = ErrorDetail.createErrorDetail(mediaType, code, extra, msg, throwable, errorDetails);
        error.setErrorDetail(detail);
        return error;
    }
}
