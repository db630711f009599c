/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc). It decodes nothing, so the given options
 * (audio output, verbosity...) change nothing; it keeps the HTTP user agent that its players send.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    String userAgent;

    public LibVLC(Context context, List<String> options) {
    }

    /** Sets the application name and the HTTP User-Agent; a later call replaces an earlier one. */
    public void setUserAgent(String name, String http) {
        userAgent = http;
    }

    public void release() {
    }
}
