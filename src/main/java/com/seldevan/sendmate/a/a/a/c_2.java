package com.seldevan.sendmate.a.a.a;

import com.seldevan.sendmate.a.a.a.b.a;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

// One request, as nanohttpd has read it.
public final class c_2
{
    private final NanoHTTPD.IHTTPSession session;

    c_2(NanoHTTPD.IHTTPSession session)
    {
        this.session = session;
    }

    public a a()
    {
        return a.valueOf(session.getMethod().name());
    }

    // Reads the body; an upload's files land in temp files, the map gives field name to temp path.
    public void a(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException
    {
        session.parseBody(files);
    }

    public Map<String, List<String>> b()
    {
        return session.getParameters();
    }

    public String c()
    {
        return session.getUri();
    }

    public String d()
    {
        return session.getRemoteIpAddress();
    }
}
