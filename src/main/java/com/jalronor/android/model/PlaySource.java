/*
 * Play source that adds a page url, list index, title, token request and bandwidth estimator to
 * the base source, plus a decoder choice and a definition label for display.
 */
package com.jalronor.android.model;

import android.content.Context;

import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BandwidthEstimator;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.token.ApiRequest;

import java.io.Serializable;

public class PlaySource extends BasePlaySource implements Serializable {
    
    public ApiRequest tokenRequest;
    public BandwidthEstimator mExperence =  new  BandwidthEstimator();
    
    /**
     * 视频的html地址
     */
    public String pageUrl;
    
    /**
     * 地址在列表中的位置
     */
    public int originalIndex;

    public String title;
    public PlaySource() {}
    
    public PlaySource(String path)
    {
        this.originalUrl = path;
        this.url = originalUrl;
    }
    
    public final static int DECODE_UNKNOWN = 0;
    public final static int DECODE_HW = 1;
    public final static int DECODE_SW = 2;
    
    public int decodeType = DECODE_UNKNOWN;

    public int getDecodeType() {
        int type = decodeType;
        // An extra value "decodeType" of 1 or 2 overrides the field. The result is then mapped to
        // 1 for software, 0 for hardware and -1 otherwise. For example, field DECODE_HW with extra
        // "2" returns 1.
        int typeInFeature = Utility.parseInt(getExtraValue("decodeType"), 0);
        if (typeInFeature == DECODE_HW || typeInFeature == DECODE_SW) {
            type = typeInFeature;
        }
        switch (type) {
        case DECODE_SW:
            return 1;
        case DECODE_HW:
            return 0;
        }
        return -1;
    }
    /**
     * Web videos use the title. Live channels use vd as an index into the videodefinition string
     * array. A non-empty label is wrapped as " ( label )", and an empty one gives "".
     */
    public String getPlaySouceSiteVdTitle(){
    	String vdstr = "";
    	if(this instanceof WebVideoSource){
    		vdstr = title;
    	}else if(this instanceof LiveChannelSource){
    		Context context = Utility.getContext();
    		if(context != null){
    			String[] vds  = context.getResources().getStringArray(R.array.videodefinition);
    			if((vds != null && vds.length > 0) && vds.length > vd){
    			    vdstr = vds[vd];
    			}
    		}
    	}
    	
    	return Utility.stringIsEmpty(vdstr) ? "" : (" ( " + vdstr + " )");
    }
    
}
