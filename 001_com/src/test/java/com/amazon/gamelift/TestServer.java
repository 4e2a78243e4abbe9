/*
 * Builds the injector and HTTP server through Main's own methods, asking for port 0, then sends
 * both kinds of calls to the bound port on loopback. Service calls carry an x-amz-target header of
 * GameLift. plus the operation. SDK calls carry gamelift-target and, when given,
 * gamelift-server-pid. close stops the server with no delay.
 */
package com.amazon.gamelift;

import com.google.inject.Injector;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The HTTP server as Main starts it, on a free loopback port, with a client for both kinds of
 * calls.
 */
class TestServer implements AutoCloseable {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /**
     * Exposed so tests can use the server's bound objects directly.
     */
    final Injector injector;
    private final HttpServer server;

    TestServer(final String certificateFolder) throws IOException {
        injector = Main.createInjector(certificateFolder);
        server = Main.startHttpServer(injector, 0);
    }

    HttpResponse<String> service(final String operation, final String json) throws Exception {
        return send(request().header("x-amz-target", "GameLift." + operation)
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    HttpResponse<String> sdk(final String target, final String pId, final Message message) throws Exception {
        return sdk(target, pId, message.toByteArray());
    }

    HttpResponse<String> sdk(final String target, final String pId, final byte[] body) throws Exception {
        final HttpRequest.Builder request = request().header("gamelift-target", target)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body));
        // A null process ID leaves the header off, so tests can check its absence.
        if (pId != null) {
            request.header("gamelift-server-pid", pId);
        }
        return send(request);
    }

    private HttpRequest.Builder request() {
        // Reads the port from the server, since it was picked at start.
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
    }

    private HttpResponse<String> send(final HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
