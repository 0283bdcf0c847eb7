package com.belnovio.videoparser;

import java.util.HashMap;

final class TencentParamsV11001 extends HashMap
{
    TencentParamsV11001() {
        put("platform", "11001");
        put("", "");
        put("", "3.0.0");
        put("dtype", "");
    }

}
