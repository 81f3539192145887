package com.seldevan.sendmate.a.a.a.c;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

// A response; text is sent as UTF-8, a stream without a length is sent chunked.
public final class c extends NanoHTTPD.Response
{
    private c(d status, String mimeType, InputStream data, long length)
    {
        super(status, mimeType, data, length);
    }

    public static c b(String html)
    {
        return a(d.OK, "text/html", html);
    }

    public static c a(d status, String mimeType, String text)
    {
        byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        return a(status, mimeType + "; charset=UTF-8", new ByteArrayInputStream(bytes), bytes.length);
    }

    public static c a(d status, String mimeType, InputStream data, long length)
    {
        return new c(status, mimeType, data, length);
    }

    public static c a(d status, String mimeType, InputStream data)
    {
        return new c(status, mimeType, data, -1);
    }

    public void a(String name, String value)
    {
        addHeader(name, value);
    }
}
