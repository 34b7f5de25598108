/*
 * Stand-in for the analytics and key-behaviour servers, as handlers of the local server: event
 * upload (main route /v4/postSdkData, backup route on the "ip" host), white list and upload
 * settings (/v2/getBigSdkEvent), IP/city lookup (/cn), activation check (/v1/checkReyunEvent) and
 * rule config (/v1/getReyunConfig). Each route keeps what it is sent (upload bodies un-gzipped,
 * "value" queries decoded) and answers with the body a test gave it (the white list gzipped, as
 * the SDK reads it); a route given no answer answers 404.
 */
package local.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ReportService {
    /** Answers of the routes; null answers 404. */
    public volatile String upload, backup, whiteList, location, check, rules;
    /** What each route was sent. */
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    public final List<String> backups = new CopyOnWriteArrayList<>();
    public final List<String> whiteListQueries = new CopyOnWriteArrayList<>();
    public final List<String> checks = new CopyOnWriteArrayList<>();
    public final List<String> ruleQueries = new CopyOnWriteArrayList<>();

    public ReportService register(LocalServer server) {
        server.handle("/v4/postSdkData", request -> answer(uploads, unzip(request.body), upload));
        server.handle("/ip.sdk/v4/postSdkData", request -> answer(backups, unzip(request.body), backup));
        server.handle("/v2/getBigSdkEvent", request -> zip(answer(whiteListQueries, value(request), whiteList)));
        server.handle("/cn", request -> location == null ? null : location.getBytes(StandardCharsets.UTF_8));
        server.handle("/v1/checkReyunEvent", request -> answer(checks, value(request), check));
        server.handle("/v1/getReyunConfig", request -> answer(ruleQueries, value(request), rules));
        return this;
    }

    private static byte[] answer(List<String> kept, String got, String answer) {
        kept.add(got);
        return answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
    }

    private static String value(LocalServer.Request request) throws Exception {
        String query = request.query == null ? "" : request.query;
        return URLDecoder.decode(query.replaceFirst("^value=", ""), "UTF-8");
    }

    private static String unzip(byte[] body) throws Exception {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] zip(byte[] body) throws Exception {
        if (body == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(body);
        }
        return out.toByteArray();
    }
}
