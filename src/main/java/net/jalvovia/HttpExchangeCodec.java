/*
 * Declares the steps of one HTTP exchange: writing request headers and body, flushing and
 * finishing the request, reading response headers and body, reporting content length, cancelling,
 * and returning the connection.
 */
package net.jalvovia;

import net.HttpRequest;

import okhttp3.f0;
import okhttp3.g0_2;
import okhttp3.internal.connection.m_2;

import bytestream.BodySink;
import bytestream.BodySource;

public interface HttpExchangeCodec {
    BodySink createRequestBody(HttpRequest httpRequest, long contentLength);

    void cancel();

    void finishRequest();

    void flushRequest();

    m_2 connection();

    BodySource openResponseBody(g0_2 response);

    f0 readResponseHeaders(boolean expectContinue);

    long reportedContentLength(g0_2 response);

    void writeRequestHeaders(HttpRequest httpRequest);
}
