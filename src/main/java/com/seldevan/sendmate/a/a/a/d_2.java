package com.seldevan.sendmate.a.a.a;

import com.seldevan.sendmate.a.a.a.c.c;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP server on port 8888. nanohttpd reads each request and writes each response; the
 * subclass answers them in a(c_2). g is the listening socket and i the listener thread (e_2).
 */
public abstract class d_2 extends NanoHTTPD
{
    public static final int PORT = 8888;

    public interface f
    {
        ServerSocket a() throws IOException;
    }

    public ServerSocket g;
    public Thread i;
    public f h = ServerSocket::new;

    public d_2()
    {
        super(PORT);
    }

    public abstract c a(c_2 session);

    @Override
    public final Response serve(IHTTPSession session)
    {
        return a(new c_2(session));
    }

    // Hands an accepted connection to nanohttpd's client handler.
    final void a(Socket socket) throws IOException
    {
        socket.setSoTimeout(SOCKET_READ_TIMEOUT);
        asyncRunner.exec(createClientHandler(socket, socket.getInputStream()));
    }

    // Stops listening, closes open connections and waits for the listener to end.
    public final void c()
    {
        try
        {
            if (g != null) g.close();
            closeAllConnections();
            if (i != null) i.join();
        }
        catch (IOException | InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
