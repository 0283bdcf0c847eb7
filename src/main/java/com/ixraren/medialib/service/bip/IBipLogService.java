package com.ixraren.medialib.service.bip;

/**
 * bip log upload service
 */
public interface IBipLogService {
    /**
     * Sends one fully built log URL.
     */
    void uploadLog(String completeURL);

    void startLogEngine();

    void stopLogEngine();
}
