package com.belnovio.videoparser;

import java.util.HashMap;

final class TencentParamsV10801 extends HashMap
{
    TencentParamsV10801() {
        put("platform", "10801");
        put("", "");
        put("", "0.0.1");
        put("dtype", "3");
    }
}
