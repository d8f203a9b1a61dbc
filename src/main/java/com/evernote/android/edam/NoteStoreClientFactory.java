package com.evernote.android.edam;

import app.account2.UserStoreClient;
import app.http.UserAgentInterceptor;
import app.message.MessageStoreClient;
import app.promo.UtilityClient;
import app.search.NoteStoreClient;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Makes the service clients: each talks the binary protocol over its own HTTP transport to one
 * URL, spilling large requests to the given temp folder. Also holds the hash and hex helpers that
 * go with the service's content hashes (MD5).
 */
public final class NoteStoreClientFactory {

    private NoteStoreClientFactory() {
    }

    private static TBinaryProtocol protocol(String url, String userAgent, Map<String, String> headers, File tempDir)
            throws TTransportException {
        ThriftHttpTransport transport = new ThriftHttpTransport(url, tempDir);
        if (userAgent != null) {
            transport.putHeader("User-Agent", userAgent);
        }
        transport.applyHeaders(headers, null);
        return new TBinaryProtocol(transport);
    }

    public static NoteStoreClient createNoteStoreClient(String noteStoreUrl, File tempDir) throws TTransportException {
        return new NoteStoreClient(protocol(noteStoreUrl, null, null, tempDir));
    }

    /** The note store of a shard: {@code <serviceUrl>/shard/<shardId>/notestore}. */
    public static NoteStoreClient createNoteStoreClient(String serviceUrl, String shardId, File tempDir)
            throws TTransportException {
        return createNoteStoreClient(serviceUrl + "/shard/" + shardId + "/notestore", tempDir);
    }

    public static UserStoreClient createUserStoreClient(String userStoreUrl, File tempDir) throws TTransportException {
        return createUserStoreClient(userStoreUrl, 0, null, null, tempDir);
    }

    /**
     * A port above 0 replaces the URL's port. With an interceptor the app's user agent goes with
     * each request.
     */
    public static UserStoreClient createUserStoreClient(String userStoreUrl, int port, UserAgentInterceptor interceptor,
            Map<String, String> headers, File tempDir) throws TTransportException {
        String url = userStoreUrl;
        if (port > 0) {
            try {
                URL parsed = new URL(userStoreUrl);
                url = new URL(parsed.getProtocol(), parsed.getHost(), port, parsed.getFile()).toExternalForm();
            } catch (MalformedURLException e) {
                throw new TTransportException(e);
            }
        }
        TBinaryProtocol protocol = protocol(url, interceptor != null ? UserAgentInterceptor.defaultUserAgent() : null,
                headers, tempDir);
        return new UserStoreClient(protocol, protocol);
    }

    public static MessageStoreClient createMessageStoreClient(String messageStoreUrl, String userAgent,
            Map<String, String> headers, File tempDir) throws TTransportException {
        return new MessageStoreClient(protocol(messageStoreUrl, userAgent, headers, tempDir));
    }

    public static UtilityClient createUtilityClient(String utilityUrl, String userAgent) throws TTransportException {
        TBinaryProtocol protocol = protocol(utilityUrl, userAgent, null, null);
        return new UtilityClient(protocol, protocol);
    }

    /** Closes the client's transport, dropping any response it still holds. */
    public static void release(TServiceClient client) {
        if (client != null) {
            client.getOutputProtocol().getTransport().close();
        }
    }

    /** The bytes as lower-case hex, two digits each (how request signatures are sent). */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static byte[] hash(byte[] data) {
        return md5().digest(data);
    }

    public static byte[] hash(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] hash(InputStream in) throws IOException {
        MessageDigest digest = md5();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            digest.update(buffer, 0, n);
        }
        return digest.digest();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex, two digits a byte. */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A link as a note may hold it: trimmed, and with a scheme; one without a scheme is taken as
     * http. A reference within the note ("#...") stays as it is.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("#") || trimmed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return trimmed;
        }
        return "http://" + trimmed;
    }
}
