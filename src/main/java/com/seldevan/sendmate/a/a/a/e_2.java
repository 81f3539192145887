package com.seldevan.sendmate.a.a.a;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// The listener: binds the server's socket, then accepts connections until it is closed.
public final class e_2 implements Runnable
{
    private final d_2 server;
    public volatile IOException a;
    public volatile boolean b;

    public e_2(d_2 server)
    {
        this.server = server;
    }

    @Override
    public void run()
    {
        try
        {
            server.g.bind(new InetSocketAddress(d_2.PORT));
            b = true;
        }
        catch (IOException e)
        {
            a = e;
            return;
        }
        while (!server.g.isClosed())
        {
            try
            {
                Socket socket = server.g.accept();
                server.a(socket);
            }
            catch (IOException e)
            {
                if (!server.g.isClosed()) e.printStackTrace();
            }
        }
    }
}
