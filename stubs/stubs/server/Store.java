/*
 * Stand-in for the app's backend (local replacement server): its data store. Plain public data
 * (users, tokens, orders, shelf/collect/history, messages, feedback...) seeded from seed.json and
 * changed only by the requests the app sends. Orders are created UNPAID; nothing here pays them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {

  public static final class User {
    public String userId, phoneNumber, password, userName, avatar, shareCode, createAt;
    public String wxOpenId, showPhone, lastSignDate;
    public int point;
    public byte[] avatarBytes;
  }

  public static final class Order {
    public String orderNo, userId, productionId, productionName, money, payType, tradeType;
    public List<String> extraProductionIds = new ArrayList<>();
    public int points;
    /** "UNPAID" when created; the server never changes it. */
    public String status = "UNPAID";
    public long createdAt = System.currentTimeMillis();
    /** When paid; if a paid order has 0 here, createdAt counts. */
    public long paidAt;

    public boolean isPaid() {
      return "PAID".equalsIgnoreCase(status);
    }

    List<String> productionIds() {
      List<String> ids = new ArrayList<>();
      if (productionId != null) ids.add(productionId);
      ids.addAll(extraProductionIds);
      return ids;
    }
  }

  public static final class SmsCode {
    public String phone, type, code;
    public long sentAt;
  }

  public static final class History {
    public String key, videoId, lastOpenDate;
    public int lastClosePage, playPosition;
    public long playTime;
  }

  public static final class PointRecord {
    public int point;
    public String comment, createAt;
  }

  /** One area of a scanned (photographed) book page, or any posted free-form record. */
  public static final class Posted {
    public String userId, kind, createAt;
    public Map<String, Object> fields = new LinkedHashMap<>();
    public byte[] file;
  }

  public final JsonObject seed;
  public final Map<String, User> users = new LinkedHashMap<>();
  /** token -> userId; WeChat pending tokens are "wx:" + openId until bound. */
  public final Map<String, String> tokens = new LinkedHashMap<>();
  public final List<Order> orders = new ArrayList<>();
  public final Map<String, SmsCode> sms = new LinkedHashMap<>();
  /** userId -> ordered key -> time; keys "book:pub|book", "audio:albumId", "video:bookId". */
  public final Map<String, Map<String, Long>> collects = new LinkedHashMap<>();
  /** userId -> "pub|book" -> time put on the shelf. */
  public final Map<String, Map<String, Long>> shelves = new LinkedHashMap<>();
  /** userId -> "pub|book" -> history. */
  public final Map<String, Map<String, History>> bookHistory = new LinkedHashMap<>();
  /** userId -> videoBookId -> history. */
  public final Map<String, Map<String, History>> videoHistory = new LinkedHashMap<>();
  public final Map<String, List<PointRecord>> points = new LinkedHashMap<>();
  /** userId -> message type -> createAt up to which the user deleted messages. */
  public final Map<String, Map<String, String>> deletedMessages = new LinkedHashMap<>();
  /** userId -> scanned bookId -> pageNo -> sentences (maps in Sentence keys). */
  public final Map<String, Map<String, Map<Integer, List<Map<String, Object>>>>> scanBooks = new LinkedHashMap<>();
  /** feedback, praise screenshots, logs, user tracks, statistics... everything else posted. */
  public final List<Posted> posted = new ArrayList<>();
  /** pay-pack download keys -> "userId|pub|book". */
  public final Map<String, String> packKeys = new LinkedHashMap<>();
  public final Map<String, Integer> clicks = new LinkedHashMap<>();
  private long nextUserId = 20001;

  Store(JsonObject seed) {
    this.seed = seed;
    for (JsonElement e : seed.getAsJsonArray("users")) {
      JsonObject o = e.getAsJsonObject();
      User u = new User();
      u.userId = str(o, "userId");
      u.phoneNumber = str(o, "phoneNumber");
      u.password = str(o, "password");
      u.userName = str(o, "userName");
      u.shareCode = str(o, "shareCode");
      u.createAt = str(o, "createAt");
      u.point = o.has("point") ? o.get("point").getAsInt() : 0;
      users.put(u.userId, u);
    }
  }

  User newUser(String phone, String password) {
    User u = new User();
    u.userId = String.valueOf(nextUserId++);
    while (users.containsKey(u.userId)) u.userId = String.valueOf(nextUserId++);
    u.phoneNumber = phone;
    u.password = password;
    u.userName = phone == null ? "微信用户" : "用户" + phone.substring(Math.max(0, phone.length() - 4));
    u.shareCode = "RX" + u.userId;
    u.createAt = now();
    users.put(u.userId, u);
    return u;
  }

  User byPhone(String phone) {
    if (phone == null) return null;
    for (User u : users.values()) if (phone.equals(u.phoneNumber)) return u;
    return null;
  }

  <V> Map<String, V> of(Map<String, Map<String, V>> m, String userId) {
    return m.computeIfAbsent(userId, k -> new LinkedHashMap<>());
  }

  JsonArray arr(String key) {
    return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
  }

  JsonObject obj(String key) {
    return seed.has(key) ? seed.getAsJsonObject(key) : new JsonObject();
  }

  JsonObject book(String publishingId, String bookId) {
    for (JsonElement e : arr("books")) {
      JsonObject b = e.getAsJsonObject();
      if (str(b, "bookId").equals(bookId) && (publishingId == null || str(b, "publishingId").equals(publishingId)))
        return b;
    }
    return null;
  }

  JsonObject bookByProduction(String productionId) {
    for (JsonElement e : arr("books"))
      if (str(e.getAsJsonObject(), "productionId").equals(productionId)) return e.getAsJsonObject();
    return null;
  }

  JsonObject production(String productionId) {
    for (JsonElement e : arr("productions"))
      if (str(e.getAsJsonObject(), "productionId").equals(productionId)) return e.getAsJsonObject();
    return null;
  }

  JsonObject find(String arrayKey, String id) {
    for (JsonElement e : arr(arrayKey))
      if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
    return null;
  }

  /** Paid orders of this user, oldest first. */
  List<Order> paidOrders(String userId) {
    List<Order> list = new ArrayList<>();
    for (Order o : orders) if (o.isPaid() && o.userId != null && o.userId.equals(userId)) list.add(o);
    list.sort((a, b) -> Long.compare(a.paidAt > 0 ? a.paidAt : a.createdAt, b.paidAt > 0 ? b.paidAt : b.createdAt));
    return list;
  }

  /** VIP end time in ms from paid VIP orders (each adds its days after the previous end), 0 if none. */
  long vipUntil(String userId) {
    long end = 0;
    for (Order o : paidOrders(userId)) {
      for (String pid : o.productionIds()) {
        JsonObject p = production(pid);
        if (p == null || !p.has("vip") || !p.get("vip").getAsBoolean()) continue;
        long start = Math.max(end, o.paidAt > 0 ? o.paidAt : o.createdAt);
        end = start + p.get("days").getAsLong() * 86400000L;
      }
    }
    return end;
  }

  boolean isVip(String userId) {
    return userId != null && vipUntil(userId) > System.currentTimeMillis();
  }

  /** Owns a production through a paid order (a period, if the production has one, runs from payment). */
  boolean owns(String userId, String productionId) {
    if (userId == null || productionId == null) return false;
    for (Order o : paidOrders(userId)) {
      if (!o.productionIds().contains(productionId)) continue;
      JsonObject p = production(productionId);
      long days = p != null && p.has("days") ? p.get("days").getAsLong() : 0;
      long from = o.paidAt > 0 ? o.paidAt : o.createdAt;
      if (days == 0 || from + days * 86400000L > System.currentTimeMillis()) return true;
    }
    return false;
  }

  /** Full access to a book: owned or VIP. */
  boolean canRead(String userId, JsonObject book) {
    return book != null && (owns(userId, str(book, "productionId")) || isVip(userId));
  }

  static String str(JsonObject o, String k) {
    return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
  }

  static String now() {
    return fmt(System.currentTimeMillis());
  }

  static String fmt(long ms) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
  }

  /** Finds seed.json: system property stubs.seed, the working dir (project base), or next to the classes. */
  static JsonObject loadSeed() throws IOException {
    List<Path> tries = new ArrayList<>();
    String prop = System.getProperty("stubs.seed");
    if (prop != null) tries.add(Paths.get(prop));
    tries.add(Paths.get("stubs", "stubs", "server", "seed.json"));
    tries.add(Paths.get("..", "stubs", "stubs", "server", "seed.json"));
    try {
      Path classes = Paths.get(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      tries.add(classes.resolve("../../stubs/stubs/server/seed.json").normalize());
    } catch (Exception ignored) {
    }
    for (Path p : tries) {
      if (Files.isRegularFile(p)) {
        return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
      }
    }
    try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
      if (in != null) return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
    throw new IOException("seed.json not found (tried " + tries + ")");
  }
}
