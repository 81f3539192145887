package com.seldevan.sendmate.a.a.a.c;

import fi.iki.elonen.NanoHTTPD.Response.IStatus;
import fi.iki.elonen.NanoHTTPD.Response.Status;

// The response's status.
public enum d implements IStatus
{
    OK(Status.OK), BAD_REQUEST(Status.BAD_REQUEST);

    private final Status status;

    d(Status status)
    {
        this.status = status;
    }

    @Override
    public String getDescription()
    {
        return status.getDescription();
    }

    @Override
    public int getRequestStatus()
    {
        return status.getRequestStatus();
    }
}
