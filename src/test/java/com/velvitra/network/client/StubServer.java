/*
 * Returns the running server so a test can stop it, which leaves baseUrl on a port nothing listens
 * on.
 */
package com.velvitra.network.client;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Serves stubs/server/ on a free localhost port and points NetworkClient at it. */
public class StubServer {
    public static HttpServer start() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for baseUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            File f = new File("stubs/server", ex.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A missing file gets 404 with an empty body; a length of 0 makes the server send the
            // body chunked, and here it closes empty.
            ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        NetworkClient.getInstance().baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }
}
