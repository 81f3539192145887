/*
 * Meant to run on the server's listener thread. It binds serverSocket to HttpServer.PORT and
 * records the outcome in bound or bindException, both volatile so another thread can read them. It
 * then accepts connections and passes each to HttpServer.handle until the socket is closed, which
 * HttpServer.stop() does.
 */
package com.seldevan.sendmate.server.http.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// The listener: binds the server's socket, then accepts connections until it is closed.
public final class ServerListener implements Runnable
{
    private final HttpServer server;
    public volatile IOException bindException;
    public volatile boolean bound;

    public ServerListener(HttpServer server)
    {
        this.server = server;
    }

    @Override
    public void run()
    {
        try
        {
            server.serverSocket.bind(new InetSocketAddress(HttpServer.PORT));
            bound = true;
        }
        catch (IOException e)
        {
            bindException = e;
            return;
        }
        while (!server.serverSocket.isClosed())
        {
            try
            {
                Socket socket = server.serverSocket.accept();
                server.handle(socket);
            }
            catch (IOException e)
            {
                // Closing the socket makes accept throw, which is expected on stop, so only
                // failures while the socket is still open are printed.
                if (!server.serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }
}
