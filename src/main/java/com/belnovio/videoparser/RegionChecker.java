/*
 * Decides whether the region string from DefaultVideoParser.getExtraInfo names a mainland
 * province. It URL-decodes the value, splits it on commas, and matches the first part against
 * countryNames and the second against provinceNames. Any failure, including a missing region
 * entry, is caught and gives false.
 */
package com.belnovio.videoparser;

import java.net.URLDecoder;
import java.util.Map;

//区域检查器，来判断是否属于大陆区域
public final class RegionChecker {
    private String[] countryNames = new String[]{"中国", "中华人民共和国"};
    private String[] provinceNames =
            new String[]{"上海", "江苏", "浙江", "安徽", "北京", "天津", "广东",
                    "河北", "河南", "山东", "湖北", "湖南", "江西", "福建", "四川",
                    "重庆", "广西", "山西", "辽宁", "吉林", "黑龙江", "贵州", "陕西",
                    "云南", "内蒙古", "甘肃", "青海", "宁夏", "新疆", "海南", "西藏",
                    "香港", "澳门", "台湾"};

    public final boolean isInMainland() {
        boolean result = false;
        try {
            Map ext = DefaultVideoParser.getExtraInfo();
            if (ext != null) {
                String regionTemp = ext.get("region").toString();
                String[] region = URLDecoder.decode(regionTemp, "utf-8").split(",");

                // At least three comma-separated parts are needed; a value with only a country and
                // a province part is treated as not mainland.
                if (region.length > 2) {
                    for (int i = 0; i < countryNames.length; i++) {
                        // 1.国家:中国，中华人民共和国
                        if (region[0].contains(countryNames[i])) {
                            // 2.省/市：上海,江苏,浙江,安徽,北京,天津,广东,河北,河南,山东,湖北,湖南,江西,福建,四川,重庆,广西,山西,辽宁,吉林,
                            // 黑龙江,贵州,陕西,云南,内蒙古,甘肃,青海,宁夏,新疆,海南,西藏 ;排除港澳台
                            for (int j = 0; j < provinceNames.length - 3; j++) {
                                if (region[1].contains(provinceNames[j])) {
                                    return true;
                                }
                            }
                            // Once a country name matches, no other country name is tried; if no
                            // province matches, the method returns false.
                            break;
                        }

                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
}
