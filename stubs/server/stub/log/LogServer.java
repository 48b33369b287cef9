/*
 * Stand-in for the usage-statistics log server that com.ralbemex.stat.DataSend uploads to
 * (mobilelog.example:38051/mobilelog/uploadserver.jsp), not the real server. DataSend posts the zip
 * of one log file as the request body, names the file in the "filename" header and reads the
 * result from the "code" reply header ("success" lets it delete its files). This server listens on
 * 127.0.0.1 at DataSend's fixed port; the test run resolves DataSend's host name to 127.0.0.1
 * through the JVM's hosts file (stubs/hosts, -Djdk.net.hosts.file in pom.xml). It unzips each
 * upload, keeps the log text by file name in memory and prints each upload's first line (the device record).
 */
package stub.log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LogServer {
    static final int PORT = 38051;
    static final String PATH = "/mobilelog/uploadserver.jsp";

    private static HttpServer sServer;
    private static final Map<String, String> UPLOADS = new LinkedHashMap<String, String>();

    /** Starts the server once, on 127.0.0.1 at DataSend's port. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            sServer.createContext(PATH, LogServer::handle);
            sServer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The log text received so far, by the uploaded file name (the "filename" header). */
    public static Map<String, String> uploads() {
        synchronized (UPLOADS) {
            return new LinkedHashMap<String, String>(UPLOADS);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestHeaders().getFirst("filename");
        String code = "fail";
        String text = "";
        if ("POST".equals(ex.getRequestMethod()) && name != null) {
            ZipInputStream zip = new ZipInputStream(ex.getRequestBody());
            ZipEntry entry = zip.getNextEntry();
            if (entry != null && entry.getName().equals(name)) {
                text = new String(readAll(zip), StandardCharsets.UTF_8);
                synchronized (UPLOADS) {
                    UPLOADS.put(name, text);
                }
                code = "success";
            }
        }
        System.out.println("[logserver] upload " + name + ": " + code + "\n" + text.split("\r\n")[0]);
        ex.getResponseHeaders().set("code", code);
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
