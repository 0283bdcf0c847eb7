/*
 * Static holder for the pauseAD and preAD ad info plus state derived from them. init rebuilds the
 * position ranges of preAD, clears the isSend flags on its SU entries and resets
 * adPositionOnPause, so it belongs after preAD is assigned.
 */
package com.youku.player.entity;

import java.util.ArrayList;

public class VideoAdData {
    public static AdInfo pauseAD,preAD;
    private static boolean hasPreAD;
    /**
     * 预计播放中已经播放到了广告的什么位置
     */
    private static int adPositionOnPause = 0;

    /**
     * Inclusive ranges in AL units, one per non-null preAD item, built by initPreADPosList.
     */
    private static ArrayList<Pos> preADPosList; //start,end
    
    public static class Pos{
        public int startPos;
        public int endPos;
        
        public Pos(int start,int end){
            this.startPos = start;
            this.endPos = end;
        }
    }

    
    public static boolean isHasPreAD() {
        return hasPreAD;
    }

    
    public static void setHasPreAD(boolean hasPreAD) {
        VideoAdData.hasPreAD = hasPreAD;
    }

    /**
     * 获取预广物料的总个数 若物料为空返回0
     */
    public static int getPreADSize() {
        if (preAD != null && preAD.VAL != null) {
            return preAD.VAL.size();
        }
        return 0;
    }
    
    public static void init(){
        initPreADPosList();
        initAD_SU(preAD);
        adPositionOnPause =0;
    }

    /**
     * 获取预广物料的位置信息 结果保存到preADPosList 若为空则请求失败或者物料为空
     * 
     */
    public static void initPreADPosList() {
        // The list is rebuilt only when preAD has items; otherwise the previous list stays as it
        // was.
        if (preAD != null && preAD.VAL != null && preAD.VAL.size() > 0) {
            preADPosList = new ArrayList<Pos>();
            int startPos = 0, endPos = 0;
            for (int i = 0; i < preAD.VAL.size(); i++) {
                if(preAD.VAL.get(i)==null){
                    continue;
                }
                // Each range starts one past the previous end, so AL values 15 and 30 give (1,15)
                // and (16,45).
                startPos = endPos + 1;
                endPos += preAD.VAL.get(i).AL;
                preADPosList.add(new Pos(startPos, endPos));
            }
        }
    }
    
    public static void initAD_SU(AdInfo items){
        if(null == items || null == items.VAL || 0 >= items.VAL.size()){
            return;
        }
        for(int i = 0 ; i < items.VAL.size(); i++){
            AdInfo.VAL_Item item = items.VAL.get(i);
            if(null == item || null == item.SU || 0 >= item.SU.size()){
                continue;
            }
            for(int j = 0 ; j < item.SU.size(); j++){
                if(item.SU.get(j) != null){
                    item.SU.get(j).isSend = false;
                }
            }
        }
    }

    
    public static ArrayList<Pos> getPreADPosList() {
        // Returns null rather than an empty list when nothing has been built.
        if(preADPosList==null||preADPosList.size()<=0){
            return null;
        }
        return preADPosList;
    }


    public static int getAdPositionOnPause() {
        return adPositionOnPause;
    }


    
    public static void setAdPositionOnPause(int adPositionOnPause) {
        VideoAdData.adPositionOnPause = adPositionOnPause;
    }
}
