package com.seldevan.sendmate.server.http.core;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import fi.iki.elonen.NanoHTTPD;

/**
 * The HTTP server on port 8888. nanohttpd reads each request and writes each response; the
 * subclass answers them in serve. serverSocket is the listening socket and serverThread the
 * listener thread (ServerListener).
 */
public abstract class HttpServer extends NanoHTTPD
{
    public static final int PORT = 8888;

    public ServerSocket serverSocket;
    public Thread serverThread;

    public HttpServer()
    {
        super(PORT);
    }

    // Hands an accepted connection to nanohttpd's client handler.
    final void handle(Socket socket) throws IOException
    {
        socket.setSoTimeout(SOCKET_READ_TIMEOUT);
        asyncRunner.exec(createClientHandler(socket, socket.getInputStream()));
    }

    // Stops listening, closes open connections and waits for the listener to end.
    @Override
    public final void stop()
    {
        try
        {
            if (serverSocket != null) serverSocket.close();
            super.stop();
            if (serverThread != null) serverThread.join();
        }
        catch (IOException | InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
