// Stand-in for the HTTPc relay library's GET request (outside code no registry serves): a plain HTTP GET.
package com.zennolor.avc.cng.imageapp.Httpc;

import org.apache.http.client.methods.HttpGet;

public class HTTPcHttpGet extends HttpGet {
    public HTTPcHttpGet(String uri) {
        super(uri);
    }
}
