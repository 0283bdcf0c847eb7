/*
 * Declares the native entry points of the UPnP library for control point and media server
 * lifecycle, device refresh, CDS items, renderer control and cached playlists. OpenControlPoint
 * and StartMediaServer return int handles, and most other calls take such a handle first.
 */
package com.belnovio.android.net.share;

public class UpnpNativeHelper {

    public static native int OpenControlPoint(Object ctx, String ip);

    public static native void CloseControlPoint(int p);

    public static native void RefreshDeviceList(int p, int client, int type);

    public static native int SearchDevice(int p, int type);

    public static native int StartMediaServer(Object ctx, String ip);

    public static native void StopMediaServer(int p);

    public static native void AddCDSItem(int p, int id, String cid, String pid, String title, String type, String uri);

    public static native String GetMediaWebRoot(int handle);

    public static native void refreshServerList(int handler, String udn, String url, Object server);

    public static native byte[] refreshRenderList(int handler, String udn);

    public static native void RemoveRendererDevice(int handler, String udn);

    public static native int IsUdnRenderable(int handle, String udn);

    public static native void RenderingPause(int handle, String udn, int cid);

    public static native void RenderingPlay(int handle, String udn, int cid);

    public static native int StartRendering(int handle, int oob_handler, String server_unv,
            String url, String url_name, String url_cdata, String url_realmime, int ui_play,
            String ui_ip, int play_starttime, String url_srt);

    public static native void RenderingStop(int handle, String udn, int cid);

    public static native int RenderingGetPos(int handle, String udn, int cid);

    public static native int RenderingSeek(int handle, String udn, int cid, int seconds);

    public static native void RenderingSetVolumeRel(int handle, String udn, int id, int volume);

    public static native int RenderingGetDuration(int handle, String udn, int cid);

    public static native int RenderingGetConnectionId(int handle, String udn);

    /**
     * Called with the same handle and name as RenderingPlaylistOpen; UpnpManager treats 0 as not
     * an m3u8 playlist.
     */
    public static native int RenderingPlaylistIsm3u8(int handle, String name);

    public static native void RenderingPlaylistClose(int handle, String name);

    public static native String RenderingPlaylistGetm3u8host(int handle, String name);

    public static native String RenderingResourceAbsURL(int handle, String path);

    /**
     * UpnpManager passes the cached resource name as udn and the download's two values as path and
     * name.
     */
    public static native void RenderingPlaylistOpen(int handle, String udn, String path, String name, String host);

    /**
     * Takes no handle; checkNetwork treats a non-zero result as running.
     */
    public static native int IsMiniServerRunning();
}
