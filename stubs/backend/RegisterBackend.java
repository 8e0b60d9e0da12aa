/*
 * Stand-in for the registration backend that PostRegisterTask posts to (app-backend.example), which can't be
 * had here. It serves POST /request/request.php?action=register: it parses the multipart/form-data body,
 * keeps each registration with its text fields and the photo sent as the part "file", and answers 200 with
 * the registration's number and name, or 400 with an empty body when the action isn't register or the name
 * is empty. It speaks HTTPS with the key in javax.net.ssl.keyStore (target/backend.p12, made by the build).
 * Run (127.0.0.1 port 443; stubs/hosts points the name here): java -Djavax.net.ssl.keyStore=target/backend.p12
 * -Djavax.net.ssl.keyStorePassword=changeit stubs/backend/RegisterBackend.java
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class RegisterBackend implements HttpHandler
{
    public record Registration(Map<String, String> fields, String fileName, byte[] photo)
    {
    }

    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("; filename=\"([^\"]*)\"");

    public final List<Registration> registrations = new ArrayList<>();

    public static void main(String[] args) throws IOException, GeneralSecurityException
    {
        new RegisterBackend().start(443);
        System.out.println("Registration backend on https://127.0.0.1/request/request.php");
    }

    public HttpServer start(int port) throws IOException, GeneralSecurityException
    {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/request/request.php", this);
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] answer = new byte[0];
        if ("POST".equals(exchange.getRequestMethod()) && "action=register".equals(exchange.getRequestURI().getQuery())
                && type != null && type.startsWith("multipart/form-data"))
        {
            String boundary = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            Registration registration = parse(exchange.getRequestBody().readAllBytes(), boundary);
            String name = registration.fields().getOrDefault("name", "");
            if (!name.isEmpty())
            {
                synchronized (registrations)
                {
                    registrations.add(registration);
                    int number = registrations.size();
                    answer = (number + " " + name).getBytes(StandardCharsets.ISO_8859_1);
                    System.out.println("registration " + number + ": " + registration.fields()
                            + (registration.photo() == null ? "" : ", photo " + registration.fileName() + " ("
                            + registration.photo().length + " bytes)"));
                }
            }
        }
        exchange.sendResponseHeaders(answer.length > 0 ? 200 : 400, answer.length > 0 ? answer.length : -1);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private static Registration parse(byte[] body, String boundary)
    {
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] photo = null;
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("\r\n--" + boundary)))
        {
            int split = part.indexOf("\r\n\r\n");
            String headers = split < 0 ? "" : part.substring(0, split);
            Matcher name = NAME.matcher(headers);
            if (!name.find())
                continue;
            String content = part.substring(split + 4);
            Matcher file = FILE_NAME.matcher(headers);
            if (!file.find())
                fields.put(name.group(1), content);
            else if (name.group(1).equals("file"))
            {
                fileName = file.group(1);
                photo = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new Registration(fields, fileName, photo);
    }
}
