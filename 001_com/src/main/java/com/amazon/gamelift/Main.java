/*
 * Runs the local server: reads -p and -c from the arguments, builds one Guice injector, and starts
 * an HTTP server and a socket.io server, both on the loopback address. Both servers take their
 * handlers from that one injector, so any state its singletons keep is shared by calls on either
 * server. HTTP requests are split by one header between two handlers. On socket.io, each SDK
 * handler becomes an event listener that answers through an acknowledgement, and an extra netty
 * handler lets events with empty binary data through.
 */
package com.amazon.gamelift;

import com.amazon.gamelift.guice.ArnParserModule;
import com.amazon.gamelift.guice.GameLiftHttpHandlerModule;
import com.amazon.gamelift.handlers.GameLiftHttpHandler;
import com.amazon.gamelift.handlers.GameLiftSdkHttpHandler;
import com.amazon.gamelift.handlers.sdk.SdkApiHandler;
import com.amazon.gamelift.managers.CertificateManager;
import com.amazon.gamelift.util.AckResponseSender;
import com.amazonaws.services.gamelift.model.GameSessionFullException;
import com.amazonaws.services.gamelift.model.InvalidGameSessionStatusException;
import com.amazonaws.services.gamelift.model.InvalidRequestException;
import com.amazonaws.services.gamelift.model.NotFoundException;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.messages.PacketsMessage;
import com.corundumstudio.socketio.protocol.Packet;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.sun.net.httpserver.HttpServer;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

/**
 * Starts the local server. The HTTP port (-p, default 8080) serves the service calls and, when a
 * request carries gamelift-target, the game server process (SDK) calls; a socket.io server on
 * 127.0.0.1:5757 serves the same SDK calls. -c names the folder of the instance's TLS files
 * (certificate.pem, certificateChain.pem, privateKey.pem, rootCertificate.pem).
 */
@Slf4j
public class Main {
    private static final int DEFAULT_PORT = 8080;
    private static final int SOCKET_IO_PORT = 5757;
    private static final String LOOPBACK = "127.0.0.1";
    private static final String GAMELIFT_TARGET = "gamelift-target";
    private static final String PID_PARAMETER = "pID";

    public static void main(final String[] args) throws IOException {
        int port = DEFAULT_PORT;
        String certificateFolder = null;
        // Arguments are read as flag and value pairs, and the bound i + 1 < length keeps the value
        // in range. For example, -c certs -p 9000 gives port 9000 and folder certs, a repeated
        // flag keeps its last value, an unknown flag skips its value, and a lone trailing flag is
        // ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("-p".equals(args[i])) {
                // A value that is not a number throws NumberFormatException here, before any
                // server starts.
                port = Integer.parseInt(args[i + 1]);
            } else if ("-c".equals(args[i])) {
                certificateFolder = args[i + 1];
            }
        }
        // The injector comes first because both servers draw handlers from it; if the HTTP port
        // cannot be bound, the IOException leaves the socket.io server unstarted.
        final Injector injector = createInjector(certificateFolder);
        startHttpServer(injector, port);
        startSocketIoServer(injector, SOCKET_IO_PORT);
    }

    public static Injector createInjector(final String certificateFolder) {
        // With no -c the folder is null, and CertificateManager then reports no TLS credentials.
        return Guice.createInjector(new GameLiftHttpHandlerModule(), new ArnParserModule(),
                binder -> binder.bind(CertificateManager.class).toInstance(new CertificateManager(certificateFolder)));
    }

    /**
     * Serves both kinds of HTTP calls on the port: a request with gamelift-target goes to the SDK
     * handler, any other to the service handler.
     */
    public static HttpServer startHttpServer(final Injector injector, final int port) throws IOException {
        final GameLiftHttpHandler gameLiftHttpHandler = injector.getInstance(GameLiftHttpHandler.class);
        final GameLiftSdkHttpHandler gameLiftSdkHttpHandler = injector.getInstance(GameLiftSdkHttpHandler.class);
        final HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, port), 0);
        // The single context at / takes every request path, so the handlers alone decide which
        // operation a request is.
        server.createContext("/", httpExchange -> {
            // Header names are matched regardless of case, so Gamelift-Target also routes to the
            // SDK handler.
            if (httpExchange.getRequestHeaders().containsKey(GAMELIFT_TARGET)) {
                gameLiftSdkHttpHandler.handle(httpExchange);
            } else {
                gameLiftHttpHandler.handle(httpExchange);
            }
        });
        server.start();
        // The address gives the port actually bound, which is the system's choice when port 0 is
        // passed.
        log.info("Serving HTTP on {}:{}", LOOPBACK, server.getAddress().getPort());
        return server;
    }

    /**
     * Listens for each SDK call by its name; the event's data is the call's protobuf message and the
     * caller's process id is the handshake's pID parameter.
     */
    public static SocketIOServer startSocketIoServer(final Injector injector, final int port) {
        // Each map key becomes a socket.io event name, and its value serves that event.
        final Map<String, SdkApiHandler> sdkApiHandlers =
                injector.getInstance(Key.get(new TypeLiteral<Map<String, SdkApiHandler>>() {
                }));
        final AckResponseSender ackResponseSender = injector.getInstance(AckResponseSender.class);
        final Configuration configuration = new Configuration();
        configuration.setHostname(LOOPBACK);
        configuration.setPort(port);
        final SocketIOServer server = new SocketIOServer(configuration);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(final ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // Placed just before the library's packet handler, so an empty message is replaced
                // before packets are decoded from it.
                pipeline.addBefore(PACKET_HANDLER, "emptyAttachmentHandler", new EmptyAttachmentHandler());
            }
        });
        sdkApiHandlers.forEach((name, sdkApiHandler) -> server.addEventListener(name, byte[].class,
                (client, data, ackRequest) -> {
                    // The process id comes from the connection's handshake URL, so every event on
                    // one connection is handled for the same process.
                    final String pId = client.getHandshakeData().getSingleUrlParam(PID_PARAMETER);
                    try {
                        final Optional<String> response = sdkApiHandler.handle(new ByteArrayInputStream(data), pId);
                        // An empty result still gets a success acknowledgement, only without a
                        // payload.
                        if (response.isPresent()) {
                            ackResponseSender.sendSuccess(ackRequest, client, response.get());
                        } else {
                            ackResponseSender.sendSuccess(ackRequest, client);
                        }
                    } catch (NotFoundException | InvalidRequestException | InvalidGameSessionStatusException
                             | GameSessionFullException e) {
                        // These four service errors go back to the caller with their message; any
                        // other RuntimeException is logged with the event name and process id and
                        // answered with a generic internal error, so its details stay in the log.
                        ackResponseSender.sendCustomerError(ackRequest, client, e.getMessage());
                    } catch (RuntimeException e) {
                        log.error("Failed to handle {} from {}", name, pId, e);
                        ackResponseSender.sendInternalServiceError(ackRequest, client);
                    }
                }));
        server.start();
        log.info("Serving socket.io on {}:{}", LOOPBACK, port);
        return server;
    }

    /**
     * netty-socketio skips a binary attachment of no bytes, such as an SDK message whose fields are
     * all unset, so its event would never arrive. This hands such an attachment on in the library's
     * length-prefixed framing, as a frame of length 0.
     */
    @ChannelHandler.Sharable
    private static class EmptyAttachmentHandler extends ChannelInboundHandlerAdapter {
        private static final byte[] EMPTY_FRAME = {0x00, (byte) 0xFF};

        @Override
        public void channelRead(final ChannelHandlerContext ctx, final Object msg) {
            // Only a PacketsMessage with no readable content is examined; every other message is
            // passed on unchanged at the end.
            if (msg instanceof PacketsMessage && !((PacketsMessage) msg).getContent().isReadable()) {
                final PacketsMessage message = (PacketsMessage) msg;
                final Packet pending = message.getClient().getLastBinaryPacket();
                // Empty content counts as an attachment only while the client's last binary packet
                // still waits for its attachments; otherwise the empty message goes on as it is.
                if (pending != null && pending.hasAttachments() && !pending.isAttachmentsLoaded()) {
                    ctx.fireChannelRead(new PacketsMessage(message.getClient(), Unpooled.wrappedBuffer(EMPTY_FRAME),
                            message.getTransport()));
                    // Returning here keeps the original empty message from being passed on as
                    // well.
                    return;
                }
            }
            ctx.fireChannelRead(msg);
        }
    }
}
