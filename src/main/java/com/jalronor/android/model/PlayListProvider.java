/*
 * Navigation contract a player uses to walk a play list: a start item, a movable current position,
 * previous and next stepping, style-driven next selection, indexed lookup and subtitle names.
 */
package com.jalronor.android.model;

public interface PlayListProvider {
    
    PlayItem getStartItem();//获取起始播放的视频
    
    int getPlayCount();//获取播放列表视频播放总数
    
    void setCurrentPos(int currentPos);

    int getCurrentPos();

    PlayItem getNext();//获取播放列表的下一个视频

    PlayItem getPreview();//获取播放列表的上一个视频

    int indexOf(Object object);

    PlayItem getCurrentItem();//获取当前正在播放的视频

    PlayItem getNext(PlayList.PlayListStyle listStyle, boolean moveForward);

    PlayItem getItem(int location);

    String[] getSubTitles(String title);

}
