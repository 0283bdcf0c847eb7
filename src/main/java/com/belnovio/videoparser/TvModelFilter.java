/*
 * Tells whether the device's Build.MODEL contains any entry of the built-in model list or of a
 * caller-supplied list. Both methods scan in order and return on the first hit, and an empty model
 * string gives false.
 */
package com.belnovio.videoparser;

import android.os.Build;

import com.belnovio.android.util.Utility;

public final class TvModelFilter {
	public static String models[] = { "LED48K20JD0011", "LED42K360X3D",
		"LED50K20JD0001", "Hisense LED55K610X3D", "Hisense LED50K610X3D",
		"Hisense LED42K610X3D", "Hisense LED40K360X3D", "LED55K610X3D0022",
		"LED50EC280JD", "VSOON_S805A", "LED58K610X3D", "CTVB-1",
		"LED55K20JD", "Skyworth 8K98 E780U", "LED48K20JD", "LED50K610X3D",
		"LED58K280J1001", "Skyworth 8K56 E380S", "ideatv A21",
		"LED50K610X3D1011", "Skyworth 8K93 E780U", "Skyworth 8K94 E780U",
		"INPHIC_I10M", "LED55K610X3D1022", "LED42K360X3D0001",
		"LED55K610X3D0011", "LED39K610X3D0001", "LED39K610X3D",
		"LED46K360X3D0012", "LED42EC310JD1000", "LED50K360J0002",
		"LED55K20JD0001", "LED50K360X3D0022", "LED46K360X3D1012",
		"LED40K360J", "DB2116", "LTDN42K390HK3D", "LED55K360X3D",
		"rk312x_nuoshiqing70", "LED43H150Y1000", "LED50K360J1000",
		"LED50K360X3D0011", "LED46K360X3D0011", "LED47K610J3DP1000",
		"LED50EC310JD", "H29I_MXQ", "KORIDY H30", "LED50K360J",
		"LED42K610J3DP1000", "EC6108V9U_pub_sdlyd",
		"Skyworth Hi3751MV500", "Global_Edition_S800","\u957f\u8679\u667a\u80fd\u7535\u89c6"
	};

	static public boolean isListedModel() {
        boolean res = false;
        String model = Build.MODEL;
        if (!Utility.stringIsEmpty(model))
        {
            for (String m : models) {
                // The test is containment, not equality: a model named LED48K20JD0011 matches both
                // the entry LED48K20JD0011 and the shorter LED48K20JD, so adding a short entry
                // widens the match to every model name that includes it.
                if (model.contains(m))
                    return true;
            }
        }
        return res;
    }

    static public boolean isListedModel(String[] list)
    {
        // res stays false; true comes only from the early return.
        boolean res = false;
        String model = Build.MODEL;
        if (!Utility.stringIsEmpty(model))
        {
            for (String m : list) {
                if (model.contains(m))
                    return true;
            }
        }
        return res;
    }
}
