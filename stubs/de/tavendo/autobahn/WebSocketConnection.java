/*
 * Stand-in for the web-socket client library's connection (Autobahn's WebSocketConnection; no
 * registry serves it): an RFC 6455 client over a plain or TLS socket. connect returns at once; the
 * handshake and the frames run on a reader thread, which tells the observer what happens. Pings
 * are answered, pongs reported; text arrives as onTextMessage.
 */
package de.tavendo.autobahn;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

public class WebSocketConnection implements WebSocket {

    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int OP_CONTINUATION = 0, OP_TEXT = 1, OP_BINARY = 2, OP_CLOSE = 8, OP_PING = 9, OP_PONG = 10;

    private final SecureRandom random = new SecureRandom();
    private volatile Socket socket;
    private volatile boolean open;
    private volatile boolean closing;
    private OutputStream out;

    @Override
    public synchronized void connect(final URI uri, final WebSocketConnectionObserver observer) {
        if (socket != null) {
            throw new IllegalStateException("already connected");
        }
        closing = false;
        Thread reader = new Thread(() -> run(uri, observer), "WebSocketReader");
        reader.setDaemon(true);
        reader.start();
    }

    private void run(URI uri, WebSocketConnectionObserver observer) {
        DataInputStream in;
        try {
            in = new DataInputStream(handshake(uri));
        } catch (IOException e) {
            release();
            observer.onClose(WebSocketConnectionObserver.WebSocketCloseNotification.CANNOT_CONNECT, e.getMessage());
            return;
        }
        open = true;
        observer.onOpen();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOp = OP_TEXT;
        try {
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                int op = b0 & 0x0f;
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = null;
                if ((b1 & 0x80) != 0) {
                    mask = new byte[4];
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                }
                if (op == OP_PING) {
                    writeFrame(OP_PONG, payload);
                } else if (op == OP_PONG) {
                    observer.onPong();
                } else if (op == OP_CLOSE) {
                    String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : null;
                    if (!closing) {
                        closing = true;
                        writeFrame(OP_CLOSE, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    }
                    release();
                    observer.onClose(WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL, reason);
                    return;
                } else {
                    if (op != OP_CONTINUATION) {
                        messageOp = op;
                        message.reset();
                    }
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        byte[] data = message.toByteArray();
                        message.reset();
                        if (messageOp == OP_TEXT) {
                            observer.onTextMessage(new String(data, StandardCharsets.UTF_8));
                        } else if (messageOp == OP_BINARY) {
                            observer.onBinaryMessage(data);
                        }
                    }
                }
            }
        } catch (IOException e) {
            boolean byUs = closing;
            release();
            observer.onClose(byUs ? WebSocketConnectionObserver.WebSocketCloseNotification.NORMAL
                    : WebSocketConnectionObserver.WebSocketCloseNotification.CONNECTION_LOST, e.getMessage());
        }
    }

    /** Opens the socket and upgrades it; returns the stream the frames come on. */
    private InputStream handshake(URI uri) throws IOException {
        boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
        Socket s = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
        synchronized (this) {
            socket = s;
            out = s.getOutputStream();
        }
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        String request = "GET " + path + " HTTP/1.1\r\n"
                + "Host: " + uri.getHost() + (uri.getPort() != -1 ? ":" + port : "") + "\r\n"
                + "Upgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: " + key + "\r\nSec-WebSocket-Version: 13\r\n\r\n";
        synchronized (this) {
            out.write(request.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        InputStream in = s.getInputStream();
        String status = readLine(in);
        if (!status.startsWith("HTTP/1.1 101")) {
            throw new IOException("Upgrade refused: " + status);
        }
        String accept = null;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII));
            if (!Base64.encodeToString(digest, Base64.NO_WRAP).equals(accept)) {
                throw new IOException("Bad Sec-WebSocket-Accept");
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        return in;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("Connection closed during the handshake");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Writes one masked frame; a failed write closes the socket, which ends the reader. */
    private synchronized void writeFrame(int opcode, byte[] payload) {
        if (out == null) {
            return;
        }
        try {
            ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 14);
            frame.write(0x80 | opcode);
            if (payload.length < 126) {
                frame.write(0x80 | payload.length);
            } else if (payload.length <= 0xffff) {
                frame.write(0x80 | 126);
                frame.write(payload.length >>> 8);
                frame.write(payload.length);
            } else {
                frame.write(0x80 | 127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) payload.length >>> shift));
                }
            }
            byte[] mask = new byte[4];
            random.nextBytes(mask);
            frame.write(mask);
            for (int i = 0; i < payload.length; i++) {
                frame.write(payload[i] ^ mask[i % 4]);
            }
            out.write(frame.toByteArray());
            out.flush();
        } catch (IOException e) {
            release();
        }
    }

    private synchronized void release() {
        open = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    @Override
    public void disconnect() {
        if (isConnected()) {
            closing = true;
            writeFrame(OP_CLOSE, new byte[]{(byte) (1000 >>> 8), (byte) (1000 & 0xff)});
        }
        release();
    }

    @Override
    public boolean isConnected() {
        return open && socket != null;
    }

    @Override
    public void sendTextMessage(String payload) {
        writeFrame(OP_TEXT, payload.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendBinaryMessage(byte[] payload) {
        writeFrame(OP_BINARY, payload);
    }

    @Override
    public void sendPing() {
        writeFrame(OP_PING, new byte[0]);
    }
}
