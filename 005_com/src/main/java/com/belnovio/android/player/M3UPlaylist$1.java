package com.belnovio.android.player;

import com.belnovio.android.net.util.HttpRequest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

final class M3UPlaylist$1 implements Runnable {
    final M3UPlaylist playlist;

    M3UPlaylist$1(M3UPlaylist playlist) {
        this.playlist = playlist;
    }

    public final void run() {
        if (this.playlist.uri != null && this.playlist.uri.startsWith("mp4://")) {
            this.playlist.uri = this.playlist.uri.replace("mp4://", "");
            FileInputStream fis;
            byte[] bytes;
            if (this.playlist.uri != null && this.playlist.uri.startsWith("http://")) {
                try {
                    this.playlist.loading = true;
                    this.playlist.content = HttpRequest.httpRequestString(this.playlist.uri);
                    // The playlist URI is the base for resolving relative segment URLs.
                    this.playlist.baseUrl = this.playlist.uri;
                    M3UPlaylist.parseContent(this.playlist);
                    // If the request throws, loading stays true.
                    this.playlist.loading = false;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else if (this.playlist.uri != null) {
                try {
                    fis = new FileInputStream(this.playlist.uri);
                    // available() is used as the file size, and a single read fills the buffer.
                    bytes = new byte[fis.available()];
                    fis.read(bytes);
                    this.playlist.content = EncodingUtils.getString(bytes, "UTF-8");
                    fis.close();
                    // The playlist URI is the base for resolving relative segment URLs.
                    this.playlist.baseUrl = this.playlist.uri;
                    M3UPlaylist.parseContent(this.playlist);
                    this.playlist.loading = false;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
