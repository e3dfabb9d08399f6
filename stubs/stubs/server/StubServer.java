/*
 * Stand-in for the app's backend (local replacement server on 127.0.0.1). The real backend of the
 * app can't be had; this JDK HttpServer answers the app's ApiService and network.BookApi calls with
 * the envelope {"code","message","data"}, from a store seeded by seed.json, and serves the files the
 * app downloads (book packs, placeholder images, audio and video) made at run time.
 *
 * Start: StubServer s = StubServer.start(0); s.baseUrl() -> "http://127.0.0.1:PORT/"; s.stop(). Beside it runs
 * the speech evaluation stand-in (Soe), s.soeUrl() -> "ws://127.0.0.1:PORT/soe/api/".
 * Command line: java -cp target/classes:<deps> stubs.server.StubServer [port]
 *
 * Passwords are stored exactly as the app sends them (EncryptUtil.getPassword of what was typed). The
 * seed user 13800000001 has the password 123456 as the app digests it under this host's stand-in for
 * the native library (ShadowEncryptUtil: SHA-256 hex of "password|123456"); a device's native digest
 * differs, so there the seed user signs in only after a password reset.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

  private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<>();
  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  /** The last SMS code this server (any instance) "texted" to the phone, or null. */
  public static String lastSmsCode(String phone) {
    return LAST_SMS.get(phone);
  }

  static void smsSent(String phone, String type, String code) {
    LAST_SMS.put(phone, code);
    System.out.println("[stub-server] SMS to " + phone + " (" + type + "): 验证码 " + code);
  }

  interface Handler {
    Object handle(Req r) throws Exception;
  }

  /** An answer with its own code (raw results, 100 no data, 300 refusals, 400 expired session, 401 no login...). */
  static final class Envelope {
    final int code;
    final String message;
    final Object data;

    Envelope(int code, String message, Object data) {
      this.code = code;
      this.message = message;
      this.data = data;
    }
  }

  static final class ApiError extends RuntimeException {
    final int code;
    final Object data;

    ApiError(int code, String message) {
      this(code, message, null);
    }

    ApiError(int code, String message, Object data) {
      super(message);
      this.code = code;
      this.data = data;
    }
  }

  static ApiError err(String message) {
    return new ApiError(300, message);
  }

  /** A file answer. */
  static final class Raw {
    final String type;
    final byte[] body;

    Raw(String type, byte[] body) {
      this.type = type;
      this.body = body;
    }
  }

  static final class Part {
    String name, filename;
    byte[] data;
  }

  /** One request: query parameters (the app sends all of them in the URL), body, headers, user. */
  final class Req {
    final String method, path;
    final Map<String, List<String>> q = new LinkedHashMap<>();
    final byte[] body;
    final Headers headers;
    final String token;
    final Store.User user;

    Req(HttpExchange ex, String path) throws IOException {
      this.method = ex.getRequestMethod().toUpperCase();
      this.path = path;
      this.headers = ex.getRequestHeaders();
      this.body = ex.getRequestBody().readAllBytes();
      String raw = ex.getRequestURI().getRawQuery();
      if (raw != null) {
        for (String kv : raw.split("&")) {
          if (kv.isEmpty()) continue;
          int eq = kv.indexOf('=');
          String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
          String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
          q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
      }
      String t = headers.getFirst("token");
      this.token = t == null || t.isEmpty() ? null : t;
      String uid = token == null ? null : store.tokens.get(token);
      this.user = uid == null ? null : store.users.get(uid);
    }

    String s(String k) {
      List<String> v = q.get(k);
      return v == null || v.isEmpty() ? null : v.get(0);
    }

    String s(String k, String def) {
      String v = s(k);
      return v == null || v.isEmpty() ? def : v;
    }

    String req(String k) {
      String v = s(k);
      if (v == null || v.trim().isEmpty()) throw err("缺少参数" + k);
      return v.trim();
    }

    int i(String k, int def) {
      try {
        return Integer.parseInt(s(k, String.valueOf(def)).trim());
      } catch (NumberFormatException e) {
        throw err("参数" + k + "格式不正确");
      }
    }

    long l(String k, long def) {
      try {
        return Long.parseLong(s(k, String.valueOf(def)).trim());
      } catch (NumberFormatException e) {
        throw err("参数" + k + "格式不正确");
      }
    }

    boolean b(String k) {
      return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k));
    }

    List<String> all(String k) {
      List<String> out = new ArrayList<>();
      for (String v : q.getOrDefault(k, Collections.emptyList()))
        for (String p : v.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
      return out;
    }

    JsonElement json() {
      try {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
      } catch (RuntimeException e) {
        throw err("请求体不是JSON");
      }
    }

    /** The logged-in user; no token answers 401, an unknown token 400 (an expired session, the app signs out). */
    Store.User need() {
      if (token == null) throw new ApiError(401, "请先登录");
      if (user == null) throw new ApiError(400, "登录已失效，请重新登录");
      return user;
    }

    String header(String k) {
      return headers.getFirst(k);
    }

    Map<String, Part> parts() {
      Map<String, Part> parts = new LinkedHashMap<>();
      String ct = headers.getFirst("Content-Type");
      Matcher m = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
      if (m == null || !m.find()) return parts;
      byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
      int pos = indexOf(body, delim, 0);
      while (pos >= 0) {
        int start = pos + delim.length;
        if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
        int next = indexOf(body, delim, start);
        if (next < 0) break;
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headEnd > 0 && headEnd < next) {
          String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
          Part p = new Part();
          Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
          p.name = n.find() ? n.group(1) : "";
          Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
          p.filename = f.find() ? f.group(1) : null;
          int dataEnd = next - 2; // CRLF before the delimiter
          p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
          parts.put(p.name, p);
        }
        pos = next;
      }
      return parts;
    }
  }

  private static int indexOf(byte[] hay, byte[] needle, int from) {
    outer:
    for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
      for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
      return i;
    }
    return -1;
  }

  public final Store store;
  private final HttpServer http;
  private final ExecutorService pool;
  private final String baseUrl;
  final Map<String, Handler> routes = new HashMap<>();
  private final Downloads files;
  private final Soe soe;

  private StubServer(int port) throws IOException {
    if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    this.store = new Store(Store.loadSeed());
    this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    this.files = new Downloads(this);
    new Api(this).register();
    new Content(this).register();
    this.pool = Executors.newFixedThreadPool(8, r -> {
      Thread t = new Thread(r, "stub-server");
      t.setDaemon(true);
      return t;
    });
    http.setExecutor(pool);
    http.createContext("/", this::serve);
    http.start();
    this.soe = new Soe();
  }

  /** Starts on 127.0.0.1:port (0 = a free port). */
  public static StubServer start(int port) throws IOException {
    return new StubServer(port);
  }

  /** "http://127.0.0.1:PORT/" */
  public String baseUrl() {
    return baseUrl;
  }

  /** The speech evaluation stand-in, "ws://127.0.0.1:PORT/soe/api/". */
  public String soeUrl() {
    return soe.url();
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public Store store() {
    return store;
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
    soe.stop();
  }

  String url(String path) {
    return baseUrl + path;
  }

  String img(String key, int w, int h) {
    return baseUrl + "files/img/" + key + "_" + w + "x" + h + ".png";
  }

  String audio(String key, int seconds) {
    return baseUrl + "files/audio/" + key + "_" + seconds + "s.mp3";
  }

  private void serve(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
    int status = 200;
    String type = "application/json;charset=utf-8";
    byte[] out;
    try {
      Req r = new Req(ex, path);
      Object result;
      if (path.startsWith("files/")) {
        result = files.serve(r);
      } else {
        Handler h = routes.get(r.method + " " + path);
        if (h == null) h = routes.get(path);
        if (h == null) {
          status = 404;
          result = new Envelope(404, "接口不存在: " + path, null);
        } else {
          synchronized (store) {
            result = h.handle(r);
          }
        }
      }
      if (result instanceof Raw) {
        type = ((Raw) result).type;
        out = ((Raw) result).body;
      } else {
        Envelope e = result instanceof Envelope ? (Envelope) result
            : result == null ? new Envelope(100, "暂无数据", null) : new Envelope(200, "success", result);
        out = envelope(e);
      }
    } catch (ApiError e) {
      status = e.code == 404 ? 404 : 200;
      out = envelope(new Envelope(e.code, e.getMessage(), e.data));
    } catch (Exception e) {
      e.printStackTrace();
      status = 500; // an HTTP error, so the app's converter (which logs out on code 500) is not reached
      out = envelope(new Envelope(500, "服务器错误: " + e, null));
    }
    if (Boolean.getBoolean("stubs.verbose"))
      System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  private static byte[] envelope(Envelope e) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", e.code);
    m.put("message", e.message);
    if (e.data != null) m.put("data", e.data);
    return GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    StubServer s = start(port);
    System.out.println("[stub-server] listening on " + s.baseUrl() + ", speech evaluation on " + s.soeUrl() + " (Ctrl-C to stop)");
    Thread.currentThread().join();
  }
}
