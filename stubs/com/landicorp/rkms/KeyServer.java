package com.landicorp.rkms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the remote key injection server (a server that commands other machines, not
 * rebuilt). It listens on this machine and answers the text messages of
 * com.landicorp.rkmssrc.RKMSInjection: PEDI (certificates exchanged), PEDK (a data key sent to the
 * reader under a transport key wrapped for the reader's encryption key, signed) and PEDV (the
 * reader's check value verified). Requests signed with a key other than the reader's are refused.
 */
public final class KeyServer implements Runnable {

    private final ServerSocket socket;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair signKeys;
    private final KeyPair encryptionKeys;
    private int completed;

    private KeyServer() throws Exception {
        socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        signKeys = generator.generateKeyPair();
        encryptionKeys = generator.generateKeyPair();
    }

    public static KeyServer start() throws Exception {
        KeyServer server = new KeyServer();
        Thread thread = new Thread(server, "key-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** "host;port", the form a reader reports. */
    public String address() {
        return socket.getInetAddress().getHostAddress() + ";" + socket.getLocalPort();
    }

    /** Readers whose injected key this server has verified. */
    public synchronized int getCompletedInjections() {
        return completed;
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket connection = socket.accept()) {
                serve(connection.getInputStream(), connection.getOutputStream());
            } catch (Exception e) {
                // the reader hung up; wait for the next one
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws Exception {
        PublicKey readerSignKey = null;
        PublicKey readerEncryptionKey = null;
        int keysLeft = 0;
        byte[] dataKey = null;
        String request;
        while ((request = read(in)) != null) {
            Map<String, String> fields = fields(request);
            String operation = fields.get("AO");
            String reply;
            byte[] readerRandom = hex(fields.containsKey("RD") ? fields.get("RD") : "");
            byte[] serverRandom = new byte[8];
            random.nextBytes(serverRandom);
            if ("PEDI".equals(operation)) {
                readerEncryptionKey = publicKey(fields.get("CC"));
                readerSignKey = publicKey(fields.get("CD"));
                reply = "[AOPEDI;ANY;CD" + hex(signKeys.getPublic().getEncoded()) + ";CC" + hex(encryptionKeys.getPublic().getEncoded())
                        + ";RD" + hex(serverRandom) + ";]";
            } else if ("PEDK".equals(operation) && readerSignKey != null && verify(readerSignKey, fields.get("KA"), readerRandom)) {
                if (keysLeft == 0) {
                    keysLeft = Integer.parseInt(fields.get("KN"));
                }
                keysLeft--;
                byte[] transportKey = new byte[16];
                dataKey = new byte[16];
                random.nextBytes(transportKey);
                random.nextBytes(dataKey);
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, readerEncryptionKey);
                byte[] wrappedTransportKey = rsa.doFinal(transportKey);
                byte[] keyBlock = tdes(Cipher.ENCRYPT_MODE, transportKey, dataKey);
                ByteArrayOutputStream signed = new ByteArrayOutputStream();
                signed.write(keysLeft < 100 ? 0 : keysLeft / 100);
                signed.write(keysLeft < 100 ? keysLeft : keysLeft % 100);
                signed.write('Y');
                signed.write(wrappedTransportKey);
                signed.write(keyBlock);
                signed.write(readerRandom);
                signed.write(serverRandom);
                signed.write(1);
                reply = "[AOPEDK;KN" + keysLeft + ";ANY;AP" + hex(wrappedTransportKey) + ";KB" + hex(keyBlock) + ";RD" + hex(serverRandom)
                        + ";CE1;KA" + hex(sign(signed.toByteArray())) + ";]";
            } else if ("PEDV".equals(operation) && readerSignKey != null && dataKey != null) {
                byte[] checkValue = hex(fields.get("KV"));
                boolean good = Arrays.equals(checkValue, Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, dataKey, new byte[8]), 3))
                        && verify(readerSignKey, fields.get("KA"), concat(readerRandom, checkValue));
                byte[] signed = concat(concat(new byte[] {'Y'}, readerRandom), concat(serverRandom, new byte[] {1}));
                reply = "[AOPEDV;BB" + (good ? "Y" : "N") + ";RD" + hex(serverRandom) + ";CE1;KA" + hex(sign(signed)) + ";]";
                if (good) {
                    synchronized (this) {
                        completed++;
                    }
                }
            } else {
                reply = "[AOERRO;AM06;]";
            }
            out.write(reply.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            if (c == ']') {
                return sb.toString();
            }
        }
        return null;
    }

    /** "[AOPEDI;VS2;...;]" gives AO=PEDI, VS=2, ... */
    private static Map<String, String> fields(String message) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : message.replace("[", "").replace("]", "").split(";")) {
            if (field.length() >= 2) {
                fields.put(field.substring(0, 2), field.substring(2));
            }
        }
        return fields;
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(signKeys.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    private static boolean verify(PublicKey key, String signature, byte[] data) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(data);
        return signature != null && verifier.verify(hex(signature));
    }

    private static PublicKey publicKey(String hex) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(hex(hex)));
    }

    private static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
