// Stand-in for the HTTPc relay library's HTTP client (outside code no registry serves): on this machine
// it sends real HTTP straight to the host each request names, as Apache's DefaultHttpClient does.
package com.zennolor.avc.cng.imageapp.Httpc;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HTTPcDefaultHttpClient extends DefaultHttpClient {
    public HTTPcDefaultHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
        super(connectionManager, params);
    }

    public void shutdown() {
        getConnectionManager().shutdown();
    }
}
