/*
 * Decides whether hardware decoding should be used for a capability bit mask by combining a
 * per-user bit mask kept in preferences with a global rule mask. HardwarePlayerUtil is the
 * singleton that holds both. User values are set or loaded through it and written back via
 * PreferencesUtil, and shouldUseHardwarePlayer reads them. Negative user values are sentinels that
 * turn hardware decoding off, zero defers to the global rule, and positive values are bit masks.
 * The static helpers isSupportHardware and setHardwareSurrport do the bit tests and bit updates.
 */
package com.youku.player.base.entity;

import android.content.Context;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PreferencesUtil;

public class HardwarePlayer {
    private static final String TAG = "HardwarePlayer";

    /**
     * Negative values are sentinels, not masks: isSupportHardware requires rule > 0, so either of
     * them alone rejects hardware decoding.
     */
    public static final int BLACK_LIST = -1;                //黑名单
    public static final int SETTING_NEED_INIT = -2;         //需要初始化
    public static final int SETTING_UNKNOWN = 0;            //未知
    /**
     * One day in milliseconds, 86,400,000, which fits in an int before it is widened to long.
     */
    public static final long EXPIRED_TIME = 24 * 60 * 60 * 1000;        //24 * 60 * 60 * 1000 一天

    /**
     * True only when rule is a positive mask sharing at least one bit with flags. For example,
     * flags 4 and rule 6 give 6 & 4 = 4, so true, while rule 2 gives 0, so false.
     */
    static boolean isSupportHardware(int flags, int rule) {
        return rule > 0 && (rule & flags) > 0;
    }

    /**
     * Sets the type bits in settings when supported and clears them otherwise: type 4 with
     * settings 5 gives 5 | 4 = 5 when supported and 5 & ~4 = 1 when not.
     */
    static int setHardwareSurrport(int type, boolean isSupport, int settings) {
        return isSupport ? type | settings : ~type & settings;
    }

    /*
     * The user's hardware decoding setting and the time it was stored.
     */
    public static class HardwarePlayerUserSetting {

        private int value = 0;
        /**
         * Defaults to the creation time, so a setting made through setUserSetting counts as fresh;
         * loadUserSetting overwrites it with the stored time.
         */
        private long time = System.currentTimeMillis();

        public int getSetting() {
            return value;
        }

        /**
         * A missing or non-positive stored time counts as expired, as does any age above
         * EXPIRED_TIME.
         */
        public boolean isExpired() {
            LG.d(TAG, "time?" + time);
            return (time <= 0) || (System.currentTimeMillis() - time) > EXPIRED_TIME;
        }

        public boolean isUnInited() {
            return value == SETTING_NEED_INIT;
        }
    }


    /*
     * Global hardware decoding rules, separate from the user settings.
     */
    public static class HardwarePlayerSwitch {
        private int defaultSetting = 0;

        public int getSetting() {
            return defaultSetting;
        }
    }

    public static class HardwarePlayerUtil {

        /**
         * Created lazily under the class lock in getInstance; the other methods take no lock.
         */
        private static HardwarePlayerUtil mInstance;

        private HardwarePlayerUserSetting userSetting;
        private HardwarePlayerSwitch globalSetting;

        private HardwarePlayerUtil() {
        }

        public static synchronized HardwarePlayerUtil getInstance() {
            if (mInstance == null) {
                mInstance = new HardwarePlayerUtil();
            }
            return mInstance;
        }

        public void refreshUserSetting(Context context) {

        }

        /*
         * 得到用户设置之后也需要保存
         */
        public void changeUserSetting(Context context, int type, boolean isSurrport) {
            // Math.max turns the negative sentinels into an empty mask so the bit update starts
            // from 0. For example, an uninitialized -2 with type 4 enabled becomes 4, which is
            // then stored and saved.
            int oldSetting = Math.max(0, getUserSettingValue());
            int newSetting = setHardwareSurrport(type, isSurrport, oldSetting);
            LG.d(TAG, "changeUserSetting:old-" + oldSetting + ", new-" + newSetting + ",hardware:" + isSurrport);
            setAndSaveUserSetting(context, newSetting, false);
        }

        public void setGlobalSetting(HardwarePlayerSwitch global) {
            globalSetting = global;
        }

        /**
         * Sentinels -1 and -2 always yield false. 0 falls back to the global rule mask, which is
         * -2 (and so false) when no global setting was supplied. Any other value is tested as the
         * user's own mask.
         */
        public boolean shouldUseHardwarePlayer(int flags) {
            LG.d(TAG, "shouldUseHardwarePlayer Hardware Player:" + flags);
            int userSettingValue = getUserSettingValue();
            LG.d(TAG, "shouldUseHardwarePlayer Hardware Player: userSettingValue " + userSettingValue);
            boolean result = false;
            switch (userSettingValue) {
                case BLACK_LIST:
                case SETTING_NEED_INIT:
                    LG.w(TAG, "shouldUseHardwarePlayer Hardware Player: BLACK_LIST | SETTING_NEED_INIT ");
                    break;
                case SETTING_UNKNOWN:
                    LG.w(TAG, "shouldUseHardwarePlayer Hardware Player: SETTING_UNKNOWN ");
                    result = isSupportHardware(flags, getGlobalSettingValue());
                    break;
                default:
                    result = isSupportHardware(flags, userSettingValue);
                    break;
            }

            return result;
        }

        /**
         * Nothing is written unless there is both a context and an in-memory setting; isException
         * is passed to the preferences unchanged.
         */
        void saveUserSetting(Context context, boolean isException) {
            if (context == null || userSetting == null) {
                LG.d(TAG, "userSetting == null?");
                return;
            }
            PreferencesUtil.HardwarePreferences.setHardwareSettingValue(context, userSetting.getSetting(),
                    isException);

        }

        /**
         * Reads both the value and its timestamp so isExpired reflects when the setting was saved;
         * a null context leaves the current state untouched.
         */
        void loadUserSetting(Context context) {
            if (context == null) {
                return;
            }

            if (userSetting == null) {
                userSetting = new HardwarePlayerUserSetting();
            }
            userSetting.value = PreferencesUtil.HardwarePreferences.getHardwareSetting(context);
            userSetting.time = PreferencesUtil.HardwarePreferences.getHardwareSettingTime(context);
        }

        /**
         * A missing global setting reports SETTING_NEED_INIT, which isSupportHardware rejects
         * because it is not positive.
         */
        int getGlobalSettingValue() {
            if (globalSetting == null) {
                return HardwarePlayer.SETTING_NEED_INIT;
            }
            return globalSetting.getSetting();
        }

        /**
         * A missing user setting reports SETTING_NEED_INIT, the same sentinel as an uninitialized
         * preference.
         */
        public int getUserSettingValue() {
            if (userSetting == null) {
                return HardwarePlayer.SETTING_NEED_INIT;
            }

            return userSetting.getSetting();
        }

        /**
         * Updates memory first so that saveUserSetting writes the new value; with a null context
         * the value changes only in memory.
         */
        void setAndSaveUserSetting(Context context, int value, boolean isException) {
            setUserSetting(value);
            saveUserSetting(context, isException);
        }

        void setUserSetting(int value) {
            if (userSetting == null) {
                userSetting = new HardwarePlayerUserSetting();
            }
            userSetting.value = value;
        }

    }
}
