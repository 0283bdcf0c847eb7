package com.youku.aliplayercommon.moduletype;

import com.youku.aliplayercommon.utils.ApCommonLog;

/**
 * ModuleCode2SDKCode
 * Converts a module error code to an SDK code:
 * moduleId * TYPE_BASE_CODE + errorCode for non-negative codes,
 * moduleId * TYPE_BASE_CODE + NEGATIVE_CODE - errorCode for negative codes.
 */

public class ModuleCode2SDKCode {

    /*********************************************************************************************
     * Type const define                                                                         *
     **********************************************************************************************/
    private static final String TAG = "ModuleCode2SDKCode";
    //Define the start point of all types
    public static final int TYPE_BASE_CODE = 10000000;
    //Offset used when errorCode is negative, so the SDK code stays positive
    public static final int NEGATIVE_CODE = 1000000;

    /**
     * This enum is for test purpose
     */
    public enum TestModuleType implements ModuleType {
        /**
         * Module ID 20 maps errors into 200000000 and above, e.g. errorCode 5 gives 200000005.
         */
        ModuleType_Ali_Player(20);


        private int moduleId;

        TestModuleType(int moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public int getModuleId() {
            return moduleId;
        }

        @Override
        public String getTypeStr() {
            return this.toString();
        }
    }

    /**
     * Implementation notes: convert module code  type to sdk code
     *
     * @param moduleType Module type
     * @param errorCode  Module error code
     * @return Return sdk error code, or 0 if moduleType is null
     */
    public static int convert(ModuleType moduleType, int errorCode) {
        // Stays 0 when moduleType is null, so 0 means "no conversion".
        int sdkCode = 0;
        if (moduleType != null) {
            if (errorCode >= 0) {
                sdkCode = moduleType.getModuleId() * TYPE_BASE_CODE + errorCode;
            } else {
                // Subtracting a negative code adds its magnitude: module 20 with errorCode -3
                // gives 200000000 + 1000000 + 3 = 201000003. Codes whose magnitude is 1000000 or
                // more overlap the next band, and moduleId 215 or above overflows int.
                sdkCode = moduleType.getModuleId() * TYPE_BASE_CODE + NEGATIVE_CODE - errorCode;
            }
            ApCommonLog.d(TAG, moduleType.getTypeStr() + " convert errorCode " + errorCode + " to sdkCode " + sdkCode);

        }
        return sdkCode;
    }
}
