package com.lordavia.coupon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the coupon service (http://coupon-service.example/coupon/draw?userId=), which
 * can't be reached: a loopback HTTP server that answers GET /coupon/draw?userId=ID with a code in
 * plain text, drawn on the user's first request and given to the same user again afterwards.
 * Runs and tests pass the URL from start() to RewardManager.setup.
 */
public class CouponServer {
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private ServerSocket serverSocket;

    /**
     * Starts on a free loopback port and returns the coupon URL, ending in "userId=".
     */
    public String start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "coupon-server");
        thread.setDaemon(true);
        thread.start();
        return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort()
                + "/coupon/draw?userId=";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                // e.g. "GET /coupon/draw?userId=abc HTTP/1.1"
                String requestLine = in.readLine();
                String header;
                while ((header = in.readLine()) != null && !header.isEmpty()) {
                    // headers are not used
                }
                String userId = requestLine.substring(requestLine.indexOf("userId=") + 7, requestLine.lastIndexOf(' '));
                byte[] body = codeFor(userId).getBytes("UTF-8");
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // closed by stop(), or a broken request: serve the next one
            }
        }
    }

    private synchronized String codeFor(String userId) {
        String code = codes.get(userId);
        if (code == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
            }
            code = sb.toString();
            codes.put(userId, code);
        }
        return code;
    }
}
