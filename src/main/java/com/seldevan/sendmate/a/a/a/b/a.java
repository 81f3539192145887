package com.seldevan.sendmate.a.a.a.b;

// The request's method, as nanohttpd names it.
public enum a
{
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
}
