// Stand-in for Google Drive (REST API v3) on the host: a small HTTP server on loopback that does, for real and
// nothing more, the requests the app's sync makes through the Drive v3 Java client: create a folder, upload a file
// into it (the client's resumable upload), list a folder's files for the query and fields the app sends (with
// paging), download a file (alt=media) and add a permission. File contents live in a folder; the index in memory.
// Start: java fensano.standin.DriveStandIn <folder> [port]; it prints its root URL, which the app's setting
// "SyncDriveRootUrl" takes. Port 0 (the default) lets the system choose.
package fensano.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveStandIn
{
    private static final int PAGE_SIZE = 100;

    private static class Entry
    {
        String id, name, mimeType, parent;
        long modified;
        final List<String> permissions = new ArrayList<>();
    }

    private final File folder;
    private final HttpServer server;
    private final Map<String, Entry> files = new LinkedHashMap<>();
    private final Map<String, Entry> pendingUploads = new HashMap<>();
    private long lastModified = 0;

    public DriveStandIn(File folder, int port) throws IOException
    {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public String start()
    {
        server.start();
        return getRootUrl();
    }

    public String getRootUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        DriveStandIn drive = new DriveStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(drive.start());
    }

    /**
     * No Authorization header is checked, so any caller reaches every file, whereas Drive requires
     * an OAuth token.
     */
    private synchronized void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            InputStream in = ex.getRequestBody();
            // the client gzips what it sends unless told not to
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
                in = new GZIPInputStream(in);
            byte[] body = readAll(in);
            Matcher m;
            if (path.equals("/drive/v3/files") && method.equals("POST"))
            {
                reply(ex, 200, json(create(new String(body, StandardCharsets.UTF_8))));
            }
            else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType")))
            {
                String uploadId = UUID.randomUUID().toString();
                pendingUploads.put(uploadId, metadata(new String(body, StandardCharsets.UTF_8)));
                ex.getResponseHeaders().add("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                reply(ex, 200, "");
            }
            else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && pendingUploads.containsKey(query.get("upload_id")))
            {
                Entry e = pendingUploads.remove(query.get("upload_id"));
                add(e);
                // The whole content must arrive in this one PUT, whereas Drive's resumable
                // protocol also accepts chunks sent with Content-Range and answers 308 until the
                // last one.
                Files.write(new File(folder, e.id).toPath(), body);
                reply(ex, 200, json(e));
            }
            else if (path.equals("/drive/v3/files") && method.equals("GET"))
            {
                // The fields and pageSize parameters are ignored: every page holds up to 100 files
                // with all their fields, while Drive returns only the fields asked for.
                reply(ex, 200, list(query.get("q"), query.get("pageToken")));
            }
            else if ((m = Pattern.compile("(?:/download)?/drive/v3/files/([^/]+)").matcher(path)).matches() && method.equals("GET")
                    && "media".equals(query.get("alt")) && files.containsKey(m.group(1)))
            {
                byte[] content = Files.readAllBytes(new File(folder, m.group(1)).toPath());
                ex.sendResponseHeaders(200, content.length);
                ex.getResponseBody().write(content);
                ex.close();
            }
            else if ((m = Pattern.compile("/drive/v3/files/([^/]+)/permissions").matcher(path)).matches() && method.equals("POST")
                    && files.containsKey(m.group(1)))
            {
                String permission = new String(body, StandardCharsets.UTF_8);
                // The permission is only stored and grants no access here, unlike on Drive.
                files.get(m.group(1)).permissions.add(permission);
                reply(ex, 200, "{\"id\":\"" + UUID.randomUUID() + "\",\"type\":" + field(permission, "type")
                        + ",\"role\":" + field(permission, "role") + "}");
            }
            else
            {
                reply(ex, 404, "{\"error\":{\"code\":404,\"message\":\"not found: " + method + " " + path + "\"}}");
            }
        }
        catch (RuntimeException e)
        {
            reply(ex, 400, "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
        }
    }

    private Entry create(String metadataJson)
    {
        Entry e = metadata(metadataJson);
        add(e);
        return e;
    }

    private Entry metadata(String metadataJson)
    {
        Entry e = new Entry();
        e.id = UUID.randomUUID().toString().replace("-", "");
        e.name = unquote(field(metadataJson, "name"));
        e.mimeType = unquote(field(metadataJson, "mimeType"));
        Matcher parents = Pattern.compile("\"parents\"\\s*:\\s*\\[\\s*\"([^\"]*)\"").matcher(metadataJson);
        // Other metadata fields, such as a modifiedTime the client sets, which Drive would honour,
        // are ignored, and add() stamps the time itself.
        e.parent = parents.find() ? parents.group(1) : null;
        return e;
    }

    /** Each change gets a later modification time than the one before, as Drive's clock moves on. */
    private void add(Entry e)
    {
        lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
        e.modified = lastModified;
        files.put(e.id, e);
    }

    /** The query terms the app uses, joined by "and": 'id' in parents, [not] name contains 'x', name = 'x', modifiedTime > 'iso'. */
    private String list(String q, String pageToken)
    {
        List<Entry> matches = new ArrayList<>();
        for (Entry e : files.values())
        {
            if (q == null || matches(e, q))
                matches.add(e);
        }
        // The page token is simply the index of the next match, unlike Drive's opaque tokens.
        int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(matches.size(), from + PAGE_SIZE);
        StringBuilder sb = new StringBuilder("{\"files\":[");
        for (int i = from; i < to; i++)
        {
            sb.append(i > from ? "," : "").append(json(matches.get(i)));
        }
        sb.append("]");
        if (to < matches.size())
            sb.append(",\"nextPageToken\":\"").append(to).append("\"");
        return sb.append("}").toString();
    }

    private boolean matches(Entry e, String q)
    {
        for (String term : q.split(" and "))
        {
            term = term.trim();
            Matcher m;
            if ((m = Pattern.compile("'(.*)' in parents").matcher(term)).matches())
            {
                if (!m.group(1).equals(e.parent)) return false;
            }
            else if ((m = Pattern.compile("(not )?name contains '(.*)'").matcher(term)).matches())
            {
                // This is a plain case-sensitive substring test, whereas Drive matches name
                // contains case-insensitively on word prefixes.
                if (e.name.contains(m.group(2)) == (m.group(1) != null)) return false;
            }
            else if ((m = Pattern.compile("name = '(.*)'").matcher(term)).matches())
            {
                if (!e.name.equals(m.group(1))) return false;
            }
            else if ((m = Pattern.compile("modifiedTime > '(.*)'").matcher(term)).matches())
            {
                if (e.modified <= parseTime(m.group(1))) return false;
            }
            else
            {
                // Drive's other query syntax, such as or, parentheses or trashed, ends here and
                // comes back as a 400 reply.
                throw new IllegalArgumentException("unsupported query term: " + term);
            }
        }
        return true;
    }

    private static long parseTime(String iso)
    {
        return com.google.api.client.util.DateTime.parseRfc3339(iso).getValue();
    }

    private static String json(Entry e)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"kind\":\"drive#file\",\"id\":\"" + e.id + "\",\"name\":" + quote(e.name) + ",\"mimeType\":" + quote(e.mimeType)
                + (e.parent != null ? ",\"parents\":[\"" + e.parent + "\"]" : "")
                + ",\"modifiedTime\":\"" + f.format(new Date(e.modified)) + "\"}";
    }

    /** The raw JSON value of a top-level string field, or null. */
    private static String field(String json, String name)
    {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String unquote(String value)
    {
        return value == null ? null : value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static String quote(String value)
    {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String raw) throws IOException
    {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
        {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
        }
        ex.close();
    }
}
