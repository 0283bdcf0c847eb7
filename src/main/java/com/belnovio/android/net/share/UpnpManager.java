/*
 * Acts as the single shared entry point for UPnP sharing. It owns a control point, a local media
 * server and an out-of-band command thread, and binds them all to one IP address. start copies the
 * bundled web assets, binds both servers, searches for devices and launches the OOB thread;
 * checkNetwork repeats that binding whenever the address or a server has changed. Device callbacks
 * are passed on to the control point or posted to the main handler. RenderTo drives a chosen
 * renderer, and OOB JSON messages then update that renderer. mCurrentRenderServer and _currentIP
 * are state shared by these paths.
 */
package com.belnovio.android.net.share;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves both as a NetShareDeviceOperator, exposing discovered media servers through
 * getShareDevice, and as the handler that OOBCommandServer passes each command string to.
 */
public class UpnpManager implements NetShareDeviceProxy.NetShareDeviceOperator, OOBCommandServer.OOBCommandServerHandler {

    public interface TransportStateChangedListener {
        /**
         * newState is one of the UPNP_TRANSPORT_* codes, or the raw state value carried by an OOB
         * message.
         */
        public void onTransportStateChanged(String devUDN, int newState);
    }

    /**
     * Supplies identity, binding and file lookup values; start installs a non-null provider passed
     * to it, otherwise DefualtUpnpConfigProvider stays in use.
     */
    public interface UpnpConfigProvider {
        public String getMyUUID();
        public String getShareName();
        public InetAddress getBindIPAddress();
        public String getWebDir();
        public String getUpnpFileInfo(String filePath);
    }

    /**
     * Listener callbacks are posted here so they run on the main thread rather than on the thread
     * that raised the event.
     */
    Handler handler = Utility.getMainHandler();
    private TransportStateChangedListener mTransportStateChangedListener = null;

    public void setTransportStateChangedListener(TransportStateChangedListener listener) {
        this.mTransportStateChangedListener = listener;
    }

    private UpnpControlPoint mCP = null;
    private UpnpLocalMediaServer mMediaServer = null;
    private UpnpConfigProvider mConfigProvider = null;
    /**
     * Host address the servers were last started on; checkNetwork compares it with the current
     * address to decide on a restart, and null means not bound.
     */
    private String _currentIP = null;
    /**
     * Renderer last chosen by RenderTo; OOB commands are matched against its connection id and
     * ignored while it is null.
     */
    private RenderServer mCurrentRenderServer = null;
    public String device_udn;
    public String host_name;
    public String content_dir;

    /**
     * Transport states handed to TransportStateChangedListener; onHandleOOBCommand sends STOPPED
     * itself when the remote says bye.
     */
    public final static int UPNP_TRANSPORT_STOPPED            = 0;
    public final static int UPNP_TRANSPORT_PLAYING            = 1;
    public final static int UPNP_TRANSPORT_TRANSITIONING      = 2;
    public final static int UPNP_TRANSPORT_PAUSED_PLAYBACK    = 3;
    public final static int UPNP_TRANSPORT_PAUSED_RECORDING   = 4;
    public final static int UPNP_TRANSPORT_RECORDING          = 5;
    @SuppressWarnings("unused")
    public final static int UPNP_TRANSPORT_NO_MEDIA_PRESENT   = 6;
    public final static int UPNP_TRANSPORT_PLAYBACK_END       = 7;

    public final static String kUpnpLogTag = "UpnpTrace";
    private static UpnpManager sInstance;
    private OOBCommandServer _oobcmdThread = null;

    private UpnpManager() {
        mCP = new UpnpControlPoint();
        mMediaServer = new UpnpLocalMediaServer();
        mConfigProvider = new DefualtUpnpConfigProvider();
    }

    /**
     * Lazily builds the one instance; the inner check under the class lock keeps two threads that
     * both saw null from each building one.
     */
    public static UpnpManager getInstance() {
        if (sInstance == null) {
            synchronized (UpnpManager.class) {
                if (sInstance == null) {
                    sInstance = new UpnpManager();
                }
            }
        }

        return sInstance;
    }

    public UpnpControlPoint getControlPoint() {
        return mCP;
    }

    public UpnpLocalMediaServer getLocalMediaServer() {
        return mMediaServer;
    }

    /**
     * Returns at once while an OOB thread exists, so repeated calls do nothing until stop clears
     * it.
     */
    public void start(Context ctx, UpnpConfigProvider cp) {
        if (_oobcmdThread != null)
            return;

        if (cp != null)
            mConfigProvider = cp;

        content_dir = mConfigProvider.getWebDir();
        // prepare web context directory
        AssetManager am = ctx.getAssets();
        try {
            // Each file in the web asset folder is copied into content_dir so the media server can
            // serve it; a file that fails to copy is skipped and the rest are still copied.
            String[] names = am.list("web");
            for (String name : names) {
                try {
                    String source = "web/"+name;
                    InputStream file = am.open(source);
                    // The buffer is sized from available() and filled by one read, and only the
                    // bytes actually read are written.
                    int filesize = file.available();
                    FileOutputStream writer = new FileOutputStream(new File(content_dir, name));
                    byte data[] = new byte[filesize];
                    int readbytes = file.read(data);
                    writer.write(data, 0, readbytes);
                    file.close();
                    writer.close();
                } catch (IOException ioe) {
                    continue;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The UUID gets a uuid: prefix, so an id abc becomes uuid:abc.
        device_udn = "uuid:" + mConfigProvider.getMyUUID();
        host_name = mConfigProvider.getShareName();
        InetAddress current_ip = mConfigProvider.getBindIPAddress();

        // With no address there is nothing to bind; if either server is already up, startup stops
        // here so nothing is started twice.
        if (current_ip == null || mMediaServer.isServerRunning() || mCP.isServerRunning()) {
            return;
        }

        String ip = current_ip.getHostAddress();
        Utility.LogD(kUpnpLogTag, "upnp using ip = " + ip);

        // start server
        try {
            // The media server starts before the control point; a missing native library or any
            // other failure is swallowed, and the isServerRunning check below decides what
            // follows.
            mMediaServer.start(this, ip);
            mCP.start(this, ip);
        } catch(UnsatisfiedLinkError e) {
            Utility.LogD(kUpnpLogTag, "Error occurs ");
        } catch(Exception e) {
        }

        // Recorded even if the servers failed, so checkNetwork later sees the same address with
        // servers down and restarts them.
        _currentIP = ip;

        if (mCP.isServerRunning()) {
            // Device search and the OOB thread only follow a running control point.
            mCP.SearchDevice(3);
            try {
                if(_oobcmdThread == null)
                    _oobcmdThread = new OOBCommandServer(_currentIP);

                _oobcmdThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the OOB thread first and waits for it to finish, then the control point and media
     * server; _oobcmdThread is reset to null in finally so a later start can run again.
     */
    public void stop() {
        if(_oobcmdThread != null) {
            try {
                _oobcmdThread.clear();
                if(_oobcmdThread.is_running())
                    _oobcmdThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }catch(NullPointerException e) {
            } finally {
                _oobcmdThread = null;
            }
        }
        mCP.stop();
        mMediaServer.stop();
    }

    /**
     * Returns true only when a renderer with r_udn is known and its StartRendering returns
     * non-zero; it then seeks to seek and plays.
     */
    public boolean RenderTo(String r_udn, String url, String url_name, String metadata, int seek, int mode, String subtitles) {
        Utility.LogD(kUpnpLogTag, "RenderTo title=" + r_udn + ", video=" + url);
        boolean bRet = false;
        // Requires the default content provider, which the m3u8cache branch uses; without it
        // nothing is rendered.
        if(BaseContentProvider.Default == null)
            return bRet;

        //start on demand
        if(mCP.isServerRunning()) {
            // _oobcmdThread may be null here if building it failed in start or checkNetwork.
            if(_oobcmdThread == null || !_oobcmdThread.is_running()) {
                try {
                    if(_oobcmdThread == null)
                        _oobcmdThread = new OOBCommandServer(_currentIP);

                    _oobcmdThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utility.LogD(kUpnpLogTag, "--- start OOB-CommandServerThread - ondemand");
            }
        }

        // Renderers are keyed by udn in the control point's map; an unknown udn leaves bRet false.
        RenderServer r = (RenderServer) mCP.getRenders().get(r_udn);
        if(r != null) {
            String resource = url;
            // Names starting with m3u8cache refer to cached downloads, and the number after the
            // first slash selects the download: m3u8cache/12/x.m3u8 gives item_ptr 12.
            if(resource.startsWith("m3u8cache")) {
                String resource_url = mMediaServer.getResourceURL(resource);
                String resource_abs = new String();
                if(resource_url.length() > 0)
                    resource_abs = resource_url.replaceAll("%2F", "/");
                int playlist_handle = BaseContentProvider.Default.getCacheManager();
                String [] vals = resource.split("/");
                int item_ptr = -1;
                if(vals.length > 1)
                    item_ptr = Integer.parseInt(vals[1]);

                if(item_ptr != -1) {
                    String[] data = BaseContentProvider.Default.getDownloading(item_ptr);
                    if(data != null) {
                        UpnpNativeHelper.RenderingPlaylistOpen(playlist_handle, resource, data[0], data[1], resource_abs);
                        // A zero result means the playlist is not m3u8, so m3u8cache/12/x.m3u8
                        // becomes m3u8cache/12/x.mp4; otherwise a non-empty host h gives
                        // m3u8cache/12/x_h.m3u8.
                        if(UpnpNativeHelper.RenderingPlaylistIsm3u8(playlist_handle, resource) == 0) {
                            resource = resource.replace(".m3u8", ".mp4");
                        } else {
                            String m3u8 = UpnpNativeHelper.RenderingPlaylistGetm3u8host(playlist_handle, resource);
                            if(m3u8 != null && m3u8.length() > 0) {
                                m3u8 += ".m3u8";
                                resource = resource.replace(".m3u8", "_" + m3u8);
                            }
                        }
                    }
                }
            }
            mCurrentRenderServer = r;

            String oobaddr = null;

            // An OOB address is sent only when the thread has an address and a non-negative port,
            // giving host:port; otherwise the renderer gets null.
            InetAddress addr = _oobcmdThread != null ? _oobcmdThread.server_ip() : null;
            int port = _oobcmdThread != null ? _oobcmdThread.server_pot() : -1;

            if(addr != null && port >= 0) {
                oobaddr = addr.getHostAddress() + ":" + port;
            }
            int rendering_ok = mCurrentRenderServer.StartRendering(_oobcmdThread, mMediaServer.getNativeHandler(), device_udn, resource, url_name, metadata, resource.startsWith("http://") ? 1 : 0, oobaddr, mode, subtitles);
            Utility.LogD(kUpnpLogTag, "RenderTo:: rendering_ok = " + rendering_ok + ", oobsrv=" + oobaddr);
            if (rendering_ok != 0) {
                mCurrentRenderServer.seekTo(seek);
                mCurrentRenderServer.play();
                bRet = true;
            }
        }

        return bRet;
    }

    public RenderServer getCurrentRenderServer() {
        return mCurrentRenderServer;
    }

    /**
     * Removes the current renderer from the control point by its title and clears it, so later OOB
     * commands are ignored.
     */
    public void RemoveCurrentRendererOnFail() {
        if (mCurrentRenderServer != null) {
            mCP.removeRendererDevice(mCurrentRenderServer.getDeviceTitle());
            mCurrentRenderServer = null;
        }
    }

    /**
     * Rebinds only when the address changed or any of the control point, media server or native
     * mini server is down; otherwise it just refreshes the known devices.
     */
    public void checkNetwork() {
        Utility.LogD("Trace", "--- OnNetworkChange ::checkNetwork");
        InetAddress current_ip = Utility.getCurrentIp();

        //network currently established
        if(current_ip != null && _currentIP != null && current_ip.getHostAddress().equals(_currentIP)
                && mCP.isServerRunning() && mMediaServer.isServerRunning() && UpnpNativeHelper.IsMiniServerRunning() != 0) {
            try {
                mCP.refreshAllDevice();
            } catch(Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // stop nulls _oobcmdThread, so a fresh OOB server is built for the new address below.
        stop(); //restart
        // Cleared before rebinding, so with no network _currentIP stays null and the next call
        // restarts again.
        _currentIP = null;

        if(current_ip != null) {
            String ip = current_ip.getHostAddress();
            Utility.LogD(kUpnpLogTag, "upnp using ip = " + ip);

            // start server
            mMediaServer.start(this, ip);
            mCP.start(this, ip);

            _currentIP = ip;

            if (mCP.isServerRunning()) {
                mCP.SearchDevice(3);
                try {
                    if(_oobcmdThread == null)
                        _oobcmdThread = new OOBCommandServer(_currentIP);

                    _oobcmdThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            // With no address the servers stay stopped and only the device list is refreshed.
            mCP.refreshAllDevice();
        }
    }

    /**
     * Commands are JSON objects whose id must match the current renderer's connection id. The bye,
     * pos and state keys are handled separately, so one message can carry several. For example,
     * {"id":5,"pos":30} sets position 30 and turns OOB use on when the connection id is 5.
     */
    @Override
    public void onHandleOOBCommand(final String command) {
        if(command.length() == 0 || mCurrentRenderServer == null) {
            return;
        }
        try {
            // Input that is not a JSON object throws ClassCastException, and a missing or
            // non-integer id throws JSONException; both are printed and the command is dropped.
            final JSONObject json = (JSONObject) new JSONTokener(command).nextValue();
            final int cid = json.getInt("id");

            if(mCurrentRenderServer.getConnectionId() == cid) {
                if(json.has("bye")) {
                    // Each Runnable reads mCurrentRenderServer when it runs on the main handler,
                    // not when it is posted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentRenderServer.setUseOOBService(false);
                            if(mTransportStateChangedListener != null)
                                mTransportStateChangedListener.onTransportStateChanged(mCurrentRenderServer.getDeviceUDN(), UPNP_TRANSPORT_STOPPED);
                            Utility.LogD("Trace", "remote says byebye");
                        }
                    });
                }

                if(json.has("pos")) {
                    final int pos = json.getInt("pos");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentRenderServer.setPos(pos);
                            mCurrentRenderServer.setUseOOBService(true);
                        }
                    });
                }

                if(json.has("state")) {
                    final int state = json.getInt("state");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTransportStateChangedListener != null)
                                mTransportStateChangedListener.onTransportStateChanged(mCurrentRenderServer.getDeviceUDN(), state);
                        }
                    });
                }
            }
        }catch (JSONException e1) {
            e1.printStackTrace();
        }catch (ClassCastException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Delegates to the provider; the default provider parses the id as a content id and maps it to
     * a file path.
     */
    public String GetUpnpFileInfo(String idx) {
        return mConfigProvider!=null ? mConfigProvider.getUpnpFileInfo(idx) : null;
    }

    /**
     * The listener is read when the Runnable runs, so a listener set or cleared before then is the
     * one used.
     */
    public void TransportStateChanged(final String r_udn, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mTransportStateChangedListener != null)
                    mTransportStateChangedListener.onTransportStateChanged(r_udn, state);
            }
        });
    }

    /**
     * Renderer and server events are ignored while the control point is not running.
     */
    public void AddRenderer(String udn, String location) {
        if(mCP.isServerRunning()) {
            Utility.LogD("UpnpTrace", "add render " + udn + " " + location);
            mCP.AddRenderer(udn, location);
        }
    }

    public void RemoveRenderer(String udn) {
        if(mCP.isServerRunning()) {
            Utility.LogD("UpnpTrace", "remove render " + udn);
            mCP.RemoveRenderer(udn);
        }
    }

    /**
     * Returns the control point's server object, or null when it is not running; the matching
     * NetShareDevice is also registered with the proxy, and a failed lookup or cast is only
     * printed.
     */
    public Object AddServer(String udn, String location) {
        Object server = null;
        if(mCP.isServerRunning()) {
            Utility.LogD("UpnpTrace", "add server " + udn + " " + location);
            server = mCP.AddServer(udn, location);

            try {
                NetShareDevice device = (NetShareDevice) mCP.getServers().get(udn);
                NetShareDeviceProxy.getInstance().addDevice(device);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return server;
    }

    /**
     * The proxy entry is removed before the control point drops the server, because the device is
     * looked up in the control point's map.
     */
    public void RemoveServer(String udn) {
        if(mCP.isServerRunning()) {
            Utility.LogD("UpnpTrace", "remove server " + udn);

            try {
                NetShareDevice device = (NetShareDevice) mCP.getServers().get(udn);
                NetShareDeviceProxy.getInstance().removeDevice(device);
            } catch(Exception e) {
                e.printStackTrace();
            }
            mCP.RemoveServer(udn);
        }
    }

    public void AddServerItem(Object server, String item_id, String parent_id, String title, int handler, String type, String uri) {
        if(mCP.isServerRunning()) {
            Utility.LogD("UpnpTrace", "add server item " + item_id + " " + parent_id + " " + title);
            mCP.AddServerItem(server, item_id, parent_id, title, handler, type, uri);
        }
    }

    /**
     * Returns 0 when the media server is not running.
     */
    public Integer BrowseChildren(String container_id, int starting_index, int requested_count, int flag) {
        Integer updated_count = 0;
        if(mMediaServer.isServerRunning()) {
            Utility.LogD("UpnpTrace", "BrowseChildren " + container_id);
            updated_count = mMediaServer.BrowseChildren(container_id, starting_index, requested_count, flag);
        }
        return updated_count;
    }

    private class DefualtUpnpConfigProvider implements UpnpConfigProvider {
        @Override
        public String getMyUUID() {
            return BaseSetting.getMyUUID();
        }

        @Override
        public String getShareName() {
            return BaseSetting.getConfig("config_sharename", Build.MODEL);
        }

        @Override
        public InetAddress getBindIPAddress() {
            return Utility.getCurrentIp();
        }

        @Override
        public String getWebDir() {
            return BaseSetting.getWebDir();
        }

        @Override
        public String getUpnpFileInfo(String object_id) {
            // Returns an empty path when there is no default content provider.
            String path = new String();
            if(BaseContentProvider.Default == null)
                return path;
            if(object_id.startsWith("m3u8cache")) {
                throw new UnsupportedOperationException("not implement m3u8cache this version");
            } else {
                int idx = Utility.parseInt(object_id);
                path = BaseContentProvider.Default.getFilePathById(idx);
            }
            return path;
        }
    }

    @Override
    public int getManagerType() {
        return 0;
    }

    @Override
    public void refreshShareDevice() {
        if(mCP.isServerRunning()) {
            mCP.refreshDeviceList(1);
        }
    }

    /**
     * Returns an empty list while the control point is down; servers that are not NetShareDevice
     * instances are left out.
     */
    @Override
    public List<NetShareDevice> getShareDevice() {
        List<NetShareDevice> devices = new ArrayList<NetShareDevice>();
        if(mCP.isServerRunning()) {
            Device[] _devices = mCP.getServers().values().toArray(new Device[0]);
            for(Device device : _devices) {
                if(device instanceof NetShareDevice) {
                    devices.add((NetShareDevice)device);
                }
            }
        }
        return devices;
    }
}
