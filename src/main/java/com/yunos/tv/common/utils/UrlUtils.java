/*
 * Builds a URI from a base address plus query parameters. If "token" was declared through
 * addParams, token() must be called before build(), or build() throws.
 */
package com.yunos.tv.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

public class UrlUtils {


    public static class Builder{
        private boolean tokenFilled;
        private boolean haveToken;
        private Uri.Builder builder;

        public Builder(String baseDomain){
            Uri base = Uri.parse(baseDomain);
            this.builder = base.buildUpon();
            this.haveToken=false;
            this.tokenFilled=false;
        }

        public Builder addParams(String key,String value){
            // A "token" key only sets the flag and its value is dropped; other pairs are appended
            // only when both key and value are non-empty.
            if(TextUtils.equals(key,"token")){
                haveToken=true;
            }else {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.appendQueryParameter(key, value);
                }
            }
            return this;
        }

        public Builder systemInfo(JSONObject systemInfo){
            this.builder.appendQueryParameter("system_info",systemInfo.toString());
            return this;
        }

        public Builder token(String token){
            // Appends even if no token was declared; calling it twice appends the parameter twice.
            this.builder.appendQueryParameter("token",token);
            this.tokenFilled=true;
            return this;
        }

        public boolean needToken(){
            return this.haveToken;
        }

        public Uri build(){
            // Throws IllegalArgumentException when the token was declared but never filled.
            if(this.haveToken && !this.tokenFilled){
                throw new IllegalArgumentException("have token field,but not fill the token");
            }
            return builder.build();
        }
    }
}
