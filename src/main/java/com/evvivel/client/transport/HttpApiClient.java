/*
 * Sends POST requests over HttpURLConnection and turns replies into DOM documents or raw bytes.
 * openConnection sets method, content type, gzip acceptance, the optional user agent and the
 * authorizer's headers; sendAndGetStream writes the body and rejects non-2xx statuses with
 * ApiStatusException; sendWithReauth retries once on a fresh connection after a 401 when the
 * reauthorizer allows. Replies marked gzip are unwrapped, then parsed or read fully before each
 * public post disconnects its connection in a finally block.
 */
package com.evvivel.client.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import com.evvivel.client.response.ApiException;

public class HttpApiClient implements ApiClient {

    private String userAgent;
    private Authorizer authorizer;
    private ReauthorizeHandler reauthorizer;
    /**
     * Built once per client; newDocumentBuilder makes a fresh DocumentBuilder from it for every
     * parse.
     */
    private DocumentBuilderFactory documentBuilderFactory = newDocumentBuilderFactory();

    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Responses are parsed without resolving external entities where the parser supports it.
        disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
        disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        return factory;
    }

    /**
     * A feature the parser rejects is skipped, so construction still succeeds with parsers that
     * lack these names.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // The parser does not support this feature.
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public ApiResponse postForBytes(String url, String xml) throws ApiException {
        HttpURLConnection connection = openConnection(url, "application/xml");
        try {
            // Java evaluates arguments left to right, so the request is sent and the body read
            // before connection.getContentType() is called.
            return readResponse(
                    sendWithReauth(connection, "application/xml",
                            xml.getBytes("UTF-8")
                    ),
                    connection.getContentType()
            );
        } catch (IOException e) {
            // I/O failures are rethrown unchecked; an ApiStatusException is already unchecked and
            // passes out unchanged.
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void setConnectionAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
    }

    @Override
    public void setReauthorizer(ReauthorizeHandler reauthorizer) {
        this.reauthorizer = reauthorizer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public Document postXml(String url, String xml) throws ApiException {
        HttpURLConnection connection = openConnection(url, "application/xml");
        try {
            // A non-2xx status not recovered by reauthorization reaches the caller as
            // ApiStatusException instead of a Document.
            return parseXml(sendWithReauth(connection, "application/xml", xml.getBytes("UTF-8")));
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(String url, String contentType) {
        try {
            // A malformed URL, an I/O failure or any exception from the authorizer ends in the
            // RuntimeException thrown below.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", getUserAgent());
            }

            // Applied per connection, so the retry connection gets whatever credentials the
            // authorizer holds at that moment.
            if (authorizer != null) {
                authorizer.authorizeConnection(connection);
            }
            // HttpURLConnection refuses getOutputStream in writeBody unless doOutput is true.
            connection.setDoOutput(true);
            return connection;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The body and its content type are passed so they can be written again on the retry.
     */
    private InputStream sendWithReauth(HttpURLConnection connection, String contentType, byte[] body) throws IOException, ApiStatusException {
        try {
            // This first stream is returned unbuffered; the caller reads it before its own finally
            // block disconnects.
            return sendAndGetStream(connection, body);
        } catch (ApiStatusException e) {
            // Only a 401 with a reauthorizer set and canReauthorize returning true is retried; a
            // 403, or a 401 without a handler, is rethrown as is.
            if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED &&
                    reauthorizer != null && reauthorizer.canReauthorize()) {
                // A connection that has already received a response cannot be sent again, so the
                // retry opens a new one to the same URL.
                HttpURLConnection reauthConnection = openConnection(connection.getURL().toString(), contentType);
                try {
                    // The retry's reply is read fully into memory before the finally block
                    // disconnects it; a non-2xx here throws with no further retry.
                    return new ByteArrayInputStream(
                            lib.io.stream.util.StreamUtils.toByteArray(sendAndGetStream(reauthConnection, body)));
                } finally {
                    reauthConnection.disconnect();
                }
            } else {
                throw e;
            }
        }
    }

    @Override
    public Document postMultipart(String url, String param, byte[] contents) throws ApiException {
        // The boundary declared here must match the FRONTIER markers written by
        // buildMultipartBody.
        String contentType = "multipart/related; boundary=\"FRONTIER\"";
        HttpURLConnection connection = openConnection(url, contentType);
        // Built once before sending so sendWithReauth can write the identical bytes again on a
        // retry.
        byte[] body = buildMultipartBody(param, contents);
        try {
            return parseXml(sendWithReauth(connection, contentType, body));
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private InputStream sendAndGetStream(HttpURLConnection connection, byte[] body) throws IOException, ApiStatusException {
        writeBody(connection, body);
        int statusCode = connection.getResponseCode();
        // Integer division groups statuses by hundreds: 200 and 204 give 2 and pass, 301 gives 3
        // and 401 gives 4 and both throw, and a response code of -1 gives 0 and throws.
        if (statusCode / 100 != 2) {
            throw new ApiStatusException(statusCode);
        }

        return readResponseStream(connection);
    }

    private DocumentBuilder newDocumentBuilder() {
        try {
            return documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
        OutputStream outputStream = connection.getOutputStream();
        try {
            outputStream.write(body);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    private InputStream readResponseStream(HttpURLConnection connection) {
        try {
            InputStream inputStream = connection.getInputStream();
            // Only an exact "gzip" Content-Encoding is unwrapped; any other or missing value
            // returns the raw stream.
            if ("gzip".equals(connection.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            return inputStream;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private ApiResponse readResponse(InputStream inputStream, String contentType) {
        byte[] body;
        try {
            body = lib.io.stream.util.StreamUtils.toByteArray(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return new ApiResponse(contentType, body);
    }

    private Document parseXml(InputStream inputStream) throws IOException, SAXException {
        try {
            // On a read or parse failure the stream is closed before the same exception is
            // rethrown.
            return newDocumentBuilder().parse(inputStream);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        } catch (SAXException e) {
            inputStream.close();
            throw e;
        }
    }

    private byte[] buildMultipartBody(String param, byte[] contents) {

        StringBuilder header = new StringBuilder();
        // The body opens with a CRLF and the boundary, then an XML part holding param, then an
        // image part with a fixed filename and Content-ID.
        header.append("\r\n--FRONTIER\r\n");
        header.append("Content-type: application/xml; charset=utf-8\r\n\r\n");
        header.append(param);
        header.append("\r\n--FRONTIER\r\n");
        header.append("Content-Type: image/jpeg\r\n");
        header.append("Content-Disposition: attachment; filename=\"filename.jpeg\"\r\n");
        header.append("Content-ID: <image123>\r\n\r\n");

        final byte[] headerBytes;
        final byte[] footerBytes;

        try {
            headerBytes = header.toString().getBytes("UTF-8");
            // The footer is 16 bytes: CRLF (2), --FRONTIER-- (12), CRLF (2).
            footerBytes = "\r\n--FRONTIER--\r\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // For 1000 content bytes the body is the header length + 1000 + 16. The contents are
        // copied unchanged.
        byte[] body = new byte[headerBytes.length + contents.length + footerBytes.length];
        // Header, contents and footer are laid back to back; each destination offset is the total
        // length of the pieces before it.
        System.arraycopy(headerBytes, 0, body, 0, headerBytes.length);
        System.arraycopy(contents, 0, body, headerBytes.length, contents.length);
        System.arraycopy(footerBytes, 0, body, headerBytes.length + contents.length, footerBytes.length);
        return body;
    }
}
