/*
 * Response wrapper whose results JSON string is parsed on demand by fastjson into the given class.
 * isSuccess compares status with "success".
 */
package com.youku.player.entity;

import com.alibaba.fastjson.JSON;

public class RequestResult<T> {
    public int code = -1;
    public String status;
    public String desc;
    public String results;

    public boolean isSuccess() {
        return status.equals("success");
    }

    public T getResult(Class clazz) {
        // A null or empty results string yields null instead of a parse.
        if (results != null && results.length() > 0) {
            return (T) JSON.parseObject(results, clazz);
        } else {
            return null;
        }
    }

}
