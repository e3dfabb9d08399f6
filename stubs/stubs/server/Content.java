/*
 * Stand-in for the app's backend (local replacement server): audio (the XMLY proxy calls), video
 * courses, search, hot words, dictionaries, and the textbook SDK content calls of network.BookApi
 * (book detail, lessons, pages, sentences with areas and audio, words, voices, scanned books).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.StubServer.ApiError;
import stubs.server.StubServer.Req;
import stubs.server.Store.User;

import static stubs.server.Api.PAGE_SIZE;
import static stubs.server.Api.list;
import static stubs.server.Api.m;
import static stubs.server.Api.page;
import static stubs.server.Api.uid;
import static stubs.server.Store.str;
import static stubs.server.StubServer.err;

/**
 * Turns seed records from the Store into JSON-ready maps for audio albums and tracks, video
 * courses, combined search, dictionaries and textbook pages, sentences, lessons and words, and
 * register() puts one handler per route key into the server's route map. Handlers read the seeds
 * and also change per-user state in the Store: click counters (added to play and click totals),
 * collects, video study history, and scanned books held per user as a sorted map from page number
 * to a sentence list. Track ids are derived as albumId * 100 + index + 1, and the audio/url and
 * last-play routes turn them back into indexes. Textbook pages after the free range, and the
 * formal-read mode, go through canRead before sentences or words are returned. In a scanned page,
 * putSentence replaces any sentence with the same id and then re-sorts the list by sortNum.
 */
final class Content {
  private final StubServer s;
  private final Store st;
  private final Api api;

  Content(StubServer s) {
    this.s = s;
    this.st = s.store;
    this.api = new Api(s);
  }

  // ---------------------------------------------------------------- audio

  static List<JsonObject> allAlbums(Store st) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonElement e : st.arr("albums")) l.add(e.getAsJsonObject());
    return l;
  }

  static Map<String, Object> album(StubServer s, Store st, JsonObject a, String userId) {
    String id = str(a, "id");
    Map<String, Object> m = m("id", a.get("id").getAsLong());
    m.put("album_title", str(a, "title"));
    m.put("album_tags", String.join(",", strings(a.getAsJsonArray("tags"))));
    m.put("album_intro", str(a, "intro"));
    m.put("short_rich_intro", str(a, "intro"));
    for (String size : new String[]{"small", "middle", "large"})
      m.put("cover_url_" + size, s.img("album-" + id, 300, 300));
    m.put("include_track_count", a.getAsJsonArray("tracks").size());
    m.put("play_count", a.get("playCount").getAsLong() + st.clicks.getOrDefault("album:" + id, 0));
    m.put("recommend_reason", str(a, "reason"));
    m.put("category_id", a.get("categoryId").getAsInt());
    m.put("quality_score", str(a, "score"));
    m.put("can_download", true);
    m.put("updated_at", System.currentTimeMillis());
    m.put("sourceDesc", "课本点读");
    m.put("collect", userId != null && st.of(st.collects, userId).containsKey("audio:" + id));
    return m;
  }

  static List<Object> albums(StubServer s, Store st, List<JsonObject> l, String userId) {
    List<Object> out = new ArrayList<>();
    for (JsonObject a : l) out.add(album(s, st, a, userId));
    return out;
  }

  Map<String, Object> albumList(List<JsonObject> l, int page, int count, String userId) {
    count = Math.max(1, count);
    Map<String, Object> m = m("albums", albums(s, st, page(l, page, count), userId));
    m.put("total_page", (l.size() + count - 1) / count);
    m.put("total_count", l.size());
    m.put("current_page", page);
    return m;
  }

  Map<String, Object> track(JsonObject a, int index) {
    JsonArray t = a.getAsJsonArray("tracks").get(index).getAsJsonArray();
    long albumId = a.get("id").getAsLong();
    long id = albumId * 100 + index + 1;
    int sec = t.get(1).getAsInt();
    String url = s.audio("track-" + id, sec).replace(".mp3", ".m4a");  // the player keeps downloaded tracks as <id>.m4a
    long size = Media.mp3(sec).length;
    Map<String, Object> m = m("id", id, "kind", "track");
    m.put("album_id", albumId);
    m.put("category_id", a.get("categoryId").getAsInt());
    m.put("track_title", t.get(0).getAsString());
    m.put("track_intro", str(a, "title") + " 第" + (index + 1) + "集");
    for (String sz : new String[]{"small", "middle", "large"}) m.put("cover_url_" + sz, s.img("album-" + albumId, 300, 300));
    m.put("duration", sec);
    m.put("play_count", a.get("playCount").getAsLong() / (index + 2));
    m.put("order_num", index);
    m.put("can_download", true);
    m.put("download_url", url);
    m.put("download_size", size);
    for (String q : new String[]{"play_url_32", "play_url_64", "play_url_64_m4a", "play_url_24_m4a"}) m.put(q, url);
    for (String q : new String[]{"play_size_32", "play_size_64", "play_size_64_m4a", "play_size_24_m4a"}) m.put(q, String.valueOf(size));
    m.put("created_at", 1717200000000L + index * 86400000L);
    m.put("updated_at", 1717200000000L + index * 86400000L);
    Map<String, Object> sub = m("id", albumId, "album_title", str(a, "title"));
    for (String sz : new String[]{"small", "middle", "large"}) sub.put("cover_url_" + sz, s.img("album-" + albumId, 300, 300));
    m.put("subordinated_album", sub);
    return m;
  }

  Map<String, Object> trackList(JsonObject a, int page, int count, String sort) {
    count = Math.max(1, count);
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < a.getAsJsonArray("tracks").size(); i++) order.add(i);
    if ("desc".equalsIgnoreCase(sort)) Collections.reverse(order);
    List<Object> tracks = new ArrayList<>();
    for (int i : page(order, page, count)) tracks.add(track(a, i));
    long id = a.get("id").getAsLong();
    Map<String, Object> m = m();
    m.put("album_id", id);
    m.put("album_title", str(a, "title"));
    m.put("category_id", a.get("categoryId").getAsInt());
    m.put("album_intro", str(a, "intro"));
    for (String sz : new String[]{"", "_small", "_middle", "_large"}) m.put("cover_url" + sz, s.img("album-" + id, 300, 300));
    m.put("total_page", (order.size() + count - 1) / count);
    m.put("total_count", order.size());
    m.put("current_page", page);
    m.put("can_download", true);
    m.put("recommend_reason", str(a, "reason"));
    m.put("tracks", tracks);
    return m;
  }

  JsonObject needAlbum(String id) {
    JsonObject a = st.find("albums", id);
    if (a == null) throw err("专辑不存在");
    return a;
  }

  List<JsonObject> albumsOf(int categoryId, String tag, int calcDimension) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonObject a : allAlbums(st)) {
      if (categoryId > 0 && a.get("categoryId").getAsInt() != categoryId) continue;
      if (tag != null && !tag.isEmpty() && !strings(a.getAsJsonArray("tags")).contains(tag)) continue;
      l.add(a);
    }
    if (calcDimension == 2) l.sort((x, y) -> Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong()));
    else l.sort((x, y) -> Long.compare(y.get("playCount").getAsLong(), x.get("playCount").getAsLong()));
    return l;
  }

  List<JsonObject> searchAlbums(String keyword) {
    String k = keyword.toLowerCase(Locale.ROOT);
    List<JsonObject> l = new ArrayList<>();
    for (JsonObject a : allAlbums(st)) {
      String text = (str(a, "title") + " " + str(a, "intro") + " " + strings(a.getAsJsonArray("tags"))).toLowerCase(Locale.ROOT);
      boolean hit = text.contains(k);
      for (JsonElement t : a.getAsJsonArray("tracks")) hit |= t.getAsJsonArray().get(0).getAsString().toLowerCase(Locale.ROOT).contains(k);
      if (hit) l.add(a);
    }
    return l;
  }

  static List<String> strings(JsonArray a) {
    List<String> l = new ArrayList<>();
    if (a != null) for (JsonElement e : a) l.add(e.getAsString());
    return l;
  }

  // ---------------------------------------------------------------- video

  static JsonObject topCategory(Store st, String categoryId) {
    for (JsonElement e : st.arr("videoCategories")) {
      JsonObject top = e.getAsJsonObject();
      if (str(top, "id").equals(categoryId)) return top;
      for (JsonElement c : top.getAsJsonArray("children"))
        if (str(c.getAsJsonObject(), "id").equals(categoryId)) return top;
    }
    return null;
  }

  static Map<String, Object> videoBook(StubServer s, Store st, JsonObject v, String userId, boolean withLists) {
    String id = str(v, "id");
    Store.History h = userId == null ? null : st.of(st.videoHistory, userId).get(id);
    Map<String, Object> m = m("id", id, "name", str(v, "name"), "desc", str(v, "desc"),
        "thumb", s.img("video-" + id, 320, 180), "thumb2", s.img("video-" + id + "-v", 180, 240),
        "categoryId", str(v, "categoryId"),
        "clickTotal", v.get("clickTotal").getAsInt() + st.clicks.getOrDefault("video:" + id, 0),
        "free", v.get("free").getAsBoolean(),
        "collect", userId != null && st.of(st.collects, userId).containsKey("video:" + id));
    List<Object> lists = new ArrayList<>();
    JsonArray courses = v.getAsJsonArray("courses");
    int pos = 0;
    for (int i = 0; i < courses.size(); i++) {
      String videoId = id + "-v" + (i + 1);
      if (h != null && videoId.equals(h.videoId)) pos = i;
      JsonArray c = courses.get(i).getAsJsonArray();
      lists.add(m("id", id + "-" + (i + 1), "bookId", id, "videoId", videoId, "name", c.get(0).getAsString(),
          "thumb", s.img("course-" + id + "-" + (i + 1), 320, 180), "duration", String.valueOf(c.get(1).getAsInt()),
          "playPosition", h != null && videoId.equals(h.videoId) ? h.playPosition : 0));
    }
    m.put("pos", pos);
    if (h != null) m.put("lastOpenDate", h.lastOpenDate);
    if (withLists) m.put("lists", lists);
    return m;
  }

  static List<Object> videoBooks(StubServer s, Store st, List<String> ids, String userId, boolean withLists) {
    List<Object> out = new ArrayList<>();
    for (String id : ids) {
      JsonObject v = st.find("videoBooks", id);
      if (v != null) out.add(videoBook(s, st, v, userId, withLists));
    }
    return out;
  }

  List<String> videoIdsIn(String categoryId) {
    JsonObject top = topCategory(st, categoryId);
    List<String> ids = new ArrayList<>();
    for (JsonElement e : st.arr("videoBooks")) {
      JsonObject v = e.getAsJsonObject();
      String cat = str(v, "categoryId");
      boolean inTop = top != null && str(top, "id").equals(categoryId) && topCategory(st, cat) == top;
      if (categoryId == null || categoryId.isEmpty() || cat.equals(categoryId) || inTop) ids.add(str(v, "id"));
    }
    return ids;
  }

  JsonObject needVideo(String id) {
    JsonObject v = st.find("videoBooks", id);
    if (v == null) throw err("视频课程不存在");
    return v;
  }

  // ---------------------------------------------------------------- textbook SDK content

  static boolean formal(String sign) {
    return sign != null && sign.contains("FORMAL_READ");
  }

  /** Body {bookId, sign} (sign a JSON string or object) -> [bookId, sign text]. */
  static String[] bookAndSign(Req r) {
    JsonElement body = r.json();
    if (!body.isJsonObject()) throw err("请求体不是JSON对象");
    JsonObject o = body.getAsJsonObject();
    JsonElement sign = o.get("sign");
    return new String[]{str(o, "bookId"), sign == null || sign.isJsonNull() ? "" : sign.isJsonPrimitive() ? sign.getAsString() : sign.toString()};
  }

  Textbooks.Book sdkBook(String bookId) {
    JsonObject b = st.book(null, bookId);
    if (b == null) throw err("课本不存在");
    return api.parsed(b);
  }

  void checkFormal(Req r, Textbooks.Book b) {
    if (!st.canRead(uid(r), b.seed)) throw err("请开通会员或购买本书后正式阅读");
  }

  String pageUrl(Textbooks.Book b, int n) {
    return s.baseUrl() + "files/img/page-" + b.bookId + "-" + n + "_" + b.width + "x" + b.height + ".jpg";
  }

  Map<String, Object> sentence(Textbooks.Book b, Textbooks.Sent x) {
    return m("bookId", b.bookId, "pageId", b.bookId + "P" + x.pageNo, "sentenceId", (long) x.id, "pageNo", x.pageNo - 1,
        "sortNum", x.sortNum, "startX", String.valueOf(x.sx), "startY", String.valueOf(x.sy),
        "endX", String.valueOf(x.ex), "endY", String.valueOf(x.ey), "displayEN", x.en, "displayCN", x.cn,
        "displayEnUrl", s.audio("s-" + b.bookId + "-" + x.id, Textbooks.SENTENCE_SECONDS), "displayCnUrl", "",
        "duration", Textbooks.SENTENCE_SECONDS * 1000L, "repeatFlag", 0, "readable", true, "timbreId", "",
        "timbreName", "", "timbreVip", false, "subId", 0, "createAt", b.updateAt, "updateAt", b.updateAt,
        "children", new ArrayList<>());
  }

  Map<String, Object> pageOf(Textbooks.Book b, int n, boolean withSentences) {
    List<Textbooks.Sent> sents = b.onPage(n);
    Textbooks.Unit u = b.unitOfPage(n);
    Map<String, Object> m = m("bookId", b.bookId, "pageId", b.bookId + "P" + n, "pageNo", n - 1,
        "lessonId", u == null ? "" : u.lessonId, "url", pageUrl(b, n), "width", b.width, "height", b.height,
        "includeSentenceCount", sents.size(), "free", n <= b.freePages, "createAt", b.updateAt, "updateAt", b.updateAt);
    if (withSentences) {
      List<Object> l = new ArrayList<>();
      for (Textbooks.Sent x : sents) l.add(sentence(b, x));
      m.put("sentences", l);
    }
    return m;
  }

  Map<String, Object> word(Textbooks.Book b, Textbooks.Word w) {
    String url = s.audio("w-" + b.bookId + "-" + w.id, 1);
    List<Object> phonics = new ArrayList<>();
    if (b.seed.get("phonics").getAsInt() == 1)
      phonics.add(m("bookId", b.bookId, "lessonId", w.unit.lessonId, "wordId", w.id, "spelling", w.en,
          "phonetic", w.pron, "split", 0, "sequence", 1, "url", url));
    return m("bookId", b.bookId, "lessonId", w.unit.lessonId, "wordId", w.id, "enWord", w.en, "cnWord", w.cn,
        "pron", w.pron, "status", 0, "url", url, "phonics", phonics, "splits", new ArrayList<>());
  }

  Map<String, Object> lesson(Textbooks.Book b, Textbooks.Unit u, boolean withWords) {
    Map<String, Object> m = m("bookId", b.bookId, "unitId", u.unitId, "unitName", u.unitName, "shortUnitName", u.shortName,
        "lessonId", u.lessonId, "lessonName", u.lessonName, "kindId", 1, "beginPage", u.beginPage - 1,
        "free", u.beginPage <= b.freePages, "subjectId", str(b.seed, "subjectId"), "word", !u.words.isEmpty(),
        "url", s.audio("u-" + u.lessonId, u.seconds()), "createAt", b.updateAt, "updateAt", b.updateAt);
    if (withWords) {
      List<Object> l = new ArrayList<>();
      for (Textbooks.Word w : u.words) l.add(word(b, w));
      m.put("words", l);
    }
    return m;
  }

  Map<String, Object> bookDetail(Textbooks.Book b, boolean pages, boolean lessons) {
    JsonObject seed = b.seed;
    List<Object> pl = new ArrayList<>(), ll = new ArrayList<>();
    if (pages) for (int n = 1; n <= b.pages; n++) pl.add(pageOf(b, n, false));
    if (lessons) for (Textbooks.Unit u : b.units) ll.add(lesson(b, u, false));
    return m("bookId", b.bookId, "bookName", str(seed, "bookName"), "bookType", seed.get("bookType").getAsInt(),
        "publishingId", b.publishingId, "subject", str(seed, "subjectId"), "description", str(seed, "description"),
        "imageUrl", s.img("cover-" + b.publishingId + b.bookId, 300, 400), "landscape", seed.get("landscape").getAsBoolean(),
        "totalPage", b.pages, "version", seed.get("version").getAsInt(), "videoBookIds", str(seed, "videoBookIds"),
        "createAt", b.updateAt, "updateAt", b.updateAt, "soe", seed.get("soe").getAsInt(),
        "config", m("soe", seed.get("soe").getAsInt(), "phonics", seed.get("phonics").getAsInt()),
        "pages", pl, "lessons", ll, "updateSentences", new ArrayList<>());
  }

  /** Sentences a user made for a scanned page (TTS), kept by sentence id. */
  List<Map<String, Object>> scanPage(User u, String bookId, int pageNo) {
    return st.of(st.scanBooks, u.userId).computeIfAbsent(bookId, k -> new java.util.TreeMap<>())
        .computeIfAbsent(pageNo, k -> new ArrayList<>());
  }

  Map<String, Object> scanSentence(User u, String bookId, int pageNo, JsonObject o) {
    String timbreId = str(o, "timbreId");
    JsonObject timbre = timbreId.isEmpty() ? null : st.find("timbres", timbreId);
    if (!timbreId.isEmpty() && timbre == null) throw err("音色不存在");
    if (timbre != null && timbre.get("vip").getAsBoolean() && !st.isVip(u.userId))
      throw err("该音色需要开通会员");
    long sid = o.has("sentenceId") && !str(o, "sentenceId").isEmpty() ? o.get("sentenceId").getAsLong() : System.nanoTime() % 1000000000L;
    String text = str(o, "displayEN");
    if (text.trim().isEmpty()) throw err("句子内容不能为空");
    return m("bookId", bookId, "pageId", bookId + "P" + pageNo, "sentenceId", sid, "pageNo", pageNo,
        "sortNum", o.has("sortNum") ? o.get("sortNum").getAsInt() : 0,
        "startX", str(o, "startX"), "startY", str(o, "startY"), "endX", str(o, "endX"), "endY", str(o, "endY"),
        "displayEN", text, "displayCN", "", "displayEnUrl", s.audio("tts-" + (timbre == null ? "t1" : timbreId) + "-" + Math.abs(text.hashCode()),
            Math.max(1, Math.min(20, text.split("\\s+").length / 2 + 1))),
        "displayCnUrl", "", "duration", 0L, "repeatFlag", 0, "readable", true,
        "timbreId", timbre == null ? "" : timbreId, "timbreName", timbre == null ? "" : str(timbre, "name"),
        "timbreVip", timbre != null && timbre.get("vip").getAsBoolean(), "subId", 0,
        "createAt", Store.now(), "updateAt", Store.now(), "children", new ArrayList<>());
  }

  static void putSentence(List<Map<String, Object>> page, Map<String, Object> sentence) {
    page.removeIf(x -> String.valueOf(x.get("sentenceId")).equals(String.valueOf(sentence.get("sentenceId"))));
    page.add(sentence);
    page.sort((a, b) -> Integer.compare((Integer) a.get("sortNum"), (Integer) b.get("sortNum")));
  }

  // ---------------------------------------------------------------- routes

  void register() {
    Map<String, StubServer.Handler> h = s.routes;

    // ---- audio
    h.put("audioConfig", r -> {
      List<Object> hot = new ArrayList<>();
      for (JsonElement e : st.arr("hotAlbums")) {
        JsonObject o = e.getAsJsonObject();
        Map<String, Object> l = albumList(albumsOf(o.get("categoryId").getAsInt(), null, o.get("calc_dimension").getAsInt()), 1, 6, uid(r));
        l.put("calc_dimension", o.get("calc_dimension").getAsInt());
        l.put("show_name", str(o, "show_name"));
        l.put("attr_key", o.get("attr_key").getAsInt());
        l.put("attr_value", str(o, "attr_value"));
        hot.add(l);
      }
      return m("banners", api.banners(), "hotAlbums", hot, "modules", api.modules());
    });
    h.put("audio/categories/list", r -> {
      List<Object> out = new ArrayList<>();
      for (JsonElement e : st.arr("audioCategories")) {
        JsonObject c = e.getAsJsonObject();
        Map<String, Object> m = m("id", c.get("id").getAsInt(), "kind", "category");
        m.put("category_name", str(c, "name"));
        m.put("cover_url_small", s.img("audio-cat-" + str(c, "id"), 96, 96));
        out.add(m);
      }
      return out;
    });
    h.put("audio/tags/list", r -> {
      for (JsonElement e : st.arr("audioCategories")) {
        JsonObject c = e.getAsJsonObject();
        if (c.get("id").getAsInt() != r.i("category_id", 0)) continue;
        List<Object> out = new ArrayList<>();
        for (String t : strings(c.getAsJsonArray("tags"))) out.add(m("kind", "tag", "tag_name", t));
        return list(out);
      }
      return null;
    });
    h.put("audio/albums/list", r -> albumList(albumsOf(r.i("category_id", 0), r.s("tag_name"), r.i("calc_dimension", 1)),
        r.i("page", 1), r.i("count", 20), uid(r)));
    h.put("audio/metadata/list", r -> {
      for (JsonElement e : st.arr("audioCategories")) {
        JsonObject c = e.getAsJsonObject();
        if (c.get("id").getAsInt() != r.i("category_id", 0)) continue;
        List<Object> out = new ArrayList<>();
        int key = 1;
        for (JsonElement me : c.getAsJsonArray("metadata")) {
          JsonObject md = me.getAsJsonObject();
          List<Object> attrs = new ArrayList<>();
          for (JsonElement ae : md.getAsJsonArray("attrs")) {
            JsonArray a = ae.getAsJsonArray();
            attrs.add(m("id", a.get(0).getAsInt(), "attr_key", key, "attr_value", a.get(0).getAsString(), "display_name", a.get(1).getAsString()));
          }
          out.add(m("display_name", str(md, "name"), "kind", "metadata", "attributes", attrs));
          key++;
        }
        return list(out);
      }
      return null;
    });
    h.put("audio/metadata/albums", r -> {
      List<String> wanted = new ArrayList<>();
      for (String kv : r.s("metadata_attributes", "").split("[;,]")) {
        String v = kv.contains(":") ? kv.substring(kv.indexOf(':') + 1) : kv;
        if (!v.trim().isEmpty()) wanted.add(v.trim());
      }
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject a : albumsOf(r.i("category_id", 0), null, r.i("calc_dimension", 1)))
        if (strings(a.getAsJsonArray("meta")).containsAll(wanted)) l.add(a);
      return albumList(l, r.i("page", 1), r.i("count", 20), uid(r));
    });
    h.put("audio/albums/get_batch", r -> {
      List<JsonObject> l = new ArrayList<>();
      for (String id : r.all("ids")) {
        JsonObject a = st.find("albums", id);
        if (a != null) l.add(a);
      }
      return list(albums(s, st, l, uid(r)));
    });
    h.put("audio/album/detail", r -> {
      JsonObject a = needAlbum(r.req("albumId"));
      st.clicks.merge("album:" + str(a, "id"), 1, Integer::sum);
      return album(s, st, a, uid(r));
    });
    h.put("audio/albums/browse", r -> trackList(needAlbum(r.req("album_id")), r.i("page", 1), r.i("count", 20), r.s("sort", "asc")));
    h.put("audio/tracks/get_last_play_tracks", r -> {
      JsonObject a = needAlbum(r.req("album_id"));
      int count = Math.max(1, r.i("count", 20));
      long albumId = a.get("id").getAsLong(), track = r.l("track_id", 0);
      int n = a.getAsJsonArray("tracks").size();
      int index = track > albumId * 100 && track <= albumId * 100 + n ? (int) (track - albumId * 100 - 1) : 0;
      if ("desc".equalsIgnoreCase(r.s("sort", "asc"))) index = n - 1 - index;
      return trackList(a, index / count + 1, count, r.s("sort", "asc"));
    });
    h.put("audio/url", r -> {
      JsonObject a = needAlbum(r.req("albumId"));
      long id = r.l("id", 0), albumId = a.get("id").getAsLong();
      int n = a.getAsJsonArray("tracks").size();
      if (id <= albumId * 100 || id > albumId * 100 + n) throw err("声音不存在");
      int sec = a.getAsJsonArray("tracks").get((int) (id - albumId * 100 - 1)).getAsJsonArray().get(1).getAsInt();
      return m("url", s.audio("track-" + id, sec), "auth", false, "publishingId", "", "bookId", String.valueOf(albumId));
    });
    h.put("audio/guessLikeAlbums", r -> {
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject a : albumsOf(0, null, 1))
        if (r.user == null || !st.of(st.collects, r.user.userId).containsKey("audio:" + str(a, "id"))) l.add(a);
      return list(albums(s, st, l, uid(r)));
    });
    h.put("audio/relativeAlbums", r -> {
      JsonObject a = needAlbum(r.req("albumId"));
      List<JsonObject> l = albumsOf(a.get("categoryId").getAsInt(), null, 1);
      l.remove(a);
      return list(albums(s, st, l, uid(r)));
    });
    h.put("audio/searchAlbum", r -> list(albums(s, st, page(searchAlbums(r.req("keyword")), r.i("page", 1), PAGE_SIZE), uid(r))));
    h.put("audio/keyword/albums", r -> list(albums(s, st, page(searchAlbums(r.req("keyword")), r.i("page", 1), Math.max(1, r.i("count", 20))), uid(r))));
    h.put("collect/audio", r -> {
      User u = r.need();
      List<JsonObject> l = new ArrayList<>();
      for (String id : api.collectedIds(u.userId, "audio:")) if (st.find("albums", id) != null) l.add(st.find("albums", id));
      return list(albums(s, st, page(l, r.i("pageNo", 1), Math.max(1, r.i("count", 20))), u.userId));
    });

    // ---- video
    h.put("category/get_erji", r -> {
      // No category_id (the all-courses page): the second levels of every top category.
      String cat = r.s("category_id", "");
      JsonArray tops = new JsonArray();
      if (cat.isEmpty()) tops = st.arr("videoCategories");
      else if (topCategory(st, cat) != null) tops.add(topCategory(st, cat));
      else return null;
      int limit = r.i("number", 6);
      List<Object> out = new ArrayList<>();
      for (JsonElement t : tops) for (JsonElement e : t.getAsJsonObject().getAsJsonArray("children")) {
        JsonObject c = e.getAsJsonObject();
        List<String> ids = videoIdsIn(str(c, "id"));
        out.add(m("id", str(c, "id"), "name", str(c, "name"), "filter", true,
            "books", videoBooks(s, st, page(ids, 1, Math.max(1, limit)), uid(r), false)));
      }
      return list(out);
    });
    h.put("book/get_book_lists", r -> {
      String cat = r.req("category_id");
      JsonObject top = topCategory(st, cat);
      if (top == null) return null;
      List<String[]> filters = new ArrayList<>();
      String attr = r.s("attr", "");
      if (!attr.trim().isEmpty()) {
        try {
          for (JsonElement e : JsonParser.parseString(attr).getAsJsonArray())
            filters.add(new String[]{str(e.getAsJsonObject(), "a"), str(e.getAsJsonObject(), "b")});
        } catch (RuntimeException e) {
          throw err("筛选条件格式不正确");
        }
      }
      List<String> ids = new ArrayList<>();
      for (String id : videoIdsIn(cat)) {
        JsonObject attrs = st.find("videoBooks", id).getAsJsonObject("attrs");
        boolean ok = true;
        for (String[] f : filters)
          if (!f[1].equals("0") && !f[1].isEmpty() && !f[1].equals(str(attrs, f[0]))) ok = false;
        if (ok) ids.add(id);
      }
      List<Object> attrModels = new ArrayList<>();
      for (JsonElement e : top.getAsJsonArray("attrs")) {
        JsonObject a = e.getAsJsonObject();
        List<Object> values = new ArrayList<>();
        for (JsonElement ve : a.getAsJsonArray("values")) {
          JsonArray v = ve.getAsJsonArray();
          values.add(m("id", v.get(0).getAsString(), "attr_key", str(a, "attr_key"), "attr_value", v.get(1).getAsString(),
              "value", v.get(1).getAsString(), "name", v.get(1).getAsString()));
        }
        attrModels.add(m("id", str(a, "id"), "attr_key", str(a, "attr_key"), "attr_value", str(a, "attr_value"),
            "value", str(a, "attr_value"), "values", values));
      }
      return m("attr", attrModels, "lists", videoBooks(s, st, page(ids, r.i("page", 1), Math.max(1, r.i("limit", 20))), uid(r), false),
          "total", String.valueOf(ids.size()));
    });
    h.put("video/list", r -> list(videoBooks(s, st, page(videoIdsIn(r.s("category_id", "")), r.i("pageNo", 1), PAGE_SIZE), uid(r), false)));
    h.put("video/subjects", r -> {
      List<Object> out = new ArrayList<>();
      for (JsonElement e : st.arr("videoSubjects")) {
        JsonObject o = e.getAsJsonObject().deepCopy();
        o.addProperty("thumb", s.img("subject-" + str(o, "tag"), 320, 180));
        out.add(o);
      }
      return list(page(out, r.i("pageNo", 1), PAGE_SIZE));
    });
    h.put("video/get_batch_list", r -> list(videoBooks(s, st, r.all("ids"), uid(r), false)));
    h.put("search/video", r -> {
      String k = r.req("keyword").toLowerCase(Locale.ROOT);
      List<String> ids = new ArrayList<>();
      for (JsonElement e : st.arr("videoBooks")) {
        JsonObject v = e.getAsJsonObject();
        String text = (str(v, "name") + " " + str(v, "desc") + " " + v.get("courses")).toLowerCase(Locale.ROOT);
        if (text.contains(k)) ids.add(str(v, "id"));
      }
      return list(videoBooks(s, st, page(ids, r.i("pageNo", 1), PAGE_SIZE), uid(r), false));
    });
    h.put("course/get_course_detail", r -> {
      JsonObject v = needVideo(r.req("bookId"));
      String uid = uid(r);
      List<Object> history = new ArrayList<>();
      Store.History hi = uid == null ? null : st.of(st.videoHistory, uid).get(str(v, "id"));
      if (hi != null) history.add(historyModel(uid, hi));
      boolean vip = st.isVip(uid);
      return m("detail", videoBook(s, st, v, uid, true), "historyList", history,
          "collect", uid != null && st.of(st.collects, uid).containsKey("video:" + str(v, "id")),
          "vip", vip, "unlock", vip || v.get("free").getAsBoolean());
    });
    h.put("course/get_course_lists", r -> videoBook(s, st, needVideo(r.req("book_id")), uid(r), true));
    h.put("course/get_video_url", r -> {
      JsonObject v = needVideo(r.req("book_id"));
      String id = str(v, "id"), courseId = r.s("course_id", ""), videoId = r.s("video_id", "");
      JsonArray courses = v.getAsJsonArray("courses");
      int index = -1;
      for (int i = 0; i < courses.size(); i++)
        if ((id + "-" + (i + 1)).equals(courseId) || (id + "-v" + (i + 1)).equals(videoId)) index = i;
      if (index < 0) throw err("课程不存在");
      String uid = uid(r);
      if (index > 0 && !v.get("free").getAsBoolean() && !st.isVip(uid))
        throw err("开通会员即可观看全部课程");
      Store.History hi = uid == null ? null : st.of(st.videoHistory, uid).get(id);
      String vid = id + "-v" + (index + 1);
      int sec = courses.get(index).getAsJsonArray().get(1).getAsInt();
      return m("url", s.baseUrl() + "files/video/" + vid + "_" + sec + "s.mp4", "format", "mp4",
          "name", courses.get(index).getAsJsonArray().get(0).getAsString(), "thumb", s.img("course-" + id + "-" + (index + 1), 320, 180),
          "bookId", id, "courseId", id + "-" + (index + 1), "videoId", vid,
          "playPosition", hi != null && vid.equals(hi.videoId) ? hi.playPosition : 0, "autoPlay", true, "third", false);
    });
    h.put("video/addStudyHistory", r -> {
      User u = r.need();
      JsonObject v = needVideo(r.req("bookId"));
      api.saveVideoHistory(u, str(v, "id"), r.req("videoId"), r.i("playPosition", 0), r.l("playTime", 0), Store.now());
      return "";
    });
    h.put("POST video/studyHistory", r -> {
      User u = r.need();
      List<Store.History> l = new ArrayList<>(st.of(st.videoHistory, u.userId).values());
      l.sort((a, b) -> b.lastOpenDate.compareTo(a.lastOpenDate));
      List<String> ids = new ArrayList<>();
      for (Store.History hi : l) ids.add(hi.key);
      return list(videoBooks(s, st, ids, u.userId, false));
    });
    h.put("DELETE video/studyHistory", r -> st.of(st.videoHistory, r.need().userId).remove(r.req("bookId")) != null ? 1 : 0);
    h.put("video/collects", r -> {
      User u = r.need();
      List<String> ids = api.collectedIds(u.userId, "video:");
      return list(videoBooks(s, st, page(ids, r.i("pageNo", 1), Math.max(1, r.i("limit", 20))), u.userId, false));
    });
    h.put("video/addCollect", r -> {
      User u = r.need();
      JsonObject v = needVideo(r.req("bookId"));
      if (r.b("isCollect")) st.of(st.collects, u.userId).put("video:" + str(v, "id"), System.currentTimeMillis());
      else st.of(st.collects, u.userId).remove("video:" + str(v, "id"));
      return true;
    });
    h.put("updateVideoClick", r -> {
      JsonObject v = needVideo(r.req("bookId"));
      st.clicks.merge("video:" + str(v, "id"), 1, Integer::sum);
      return "";
    });
    h.put("isvip", r -> {
      JsonObject v = needVideo(r.req("bookId"));
      String uid = uid(r);
      Store.History hi = uid == null ? null : st.of(st.videoHistory, uid).get(str(v, "id"));
      List<Object> history = new ArrayList<>();
      if (hi != null) history.add(historyModel(uid, hi));
      boolean free = v.get("free").getAsBoolean();
      return m("vip", st.isVip(uid), "free", free,
          "collect", uid != null && st.of(st.collects, uid).containsKey("video:" + str(v, "id")),
          "clickCount", String.valueOf(videoBook(s, st, v, uid, false).get("clickTotal")),
          "tips", free ? "" : "开通会员即可观看全部课程", "thumb", s.img("video-" + str(v, "id"), 320, 180),
          "historyList", history);
    });

    // ---- search, hot words, dictionaries
    h.put("search", r -> {
      String k = r.req("keyword").toLowerCase(Locale.ROOT);
      String uid = uid(r);
      List<Object> out = new ArrayList<>();
      for (JsonObject b : api.allBooks())
        if ((str(b, "bookName") + str(b, "description")).toLowerCase(Locale.ROOT).contains(k)) out.add(api.bookSearchItem(b, uid));
      for (JsonObject a : searchAlbums(k)) {
        Map<String, Object> m = album(s, st, a, uid);
        out.add(api.searchItem("audio", str(a, "id"), str(a, "title"), (String) m.get("cover_url_middle"),
            str(a, "intro"), ((Number) m.get("play_count")).intValue(), (Boolean) m.get("collect")));
      }
      for (JsonElement e : st.arr("videoBooks")) {
        JsonObject v = e.getAsJsonObject();
        if (!(str(v, "name") + str(v, "desc")).toLowerCase(Locale.ROOT).contains(k)) continue;
        Map<String, Object> m = videoBook(s, st, v, uid, false);
        out.add(api.searchItem("video", str(v, "id"), str(v, "name"), (String) m.get("thumb"),
            str(v, "desc"), (Integer) m.get("clickTotal"), (Boolean) m.get("collect")));
      }
      return list(page(out, r.i("pageNo", 1), PAGE_SIZE));
    });
    h.put("search/textbook", r -> {
      String k = r.req("keyword").toLowerCase(Locale.ROOT);
      List<JsonObject> l = new ArrayList<>();
      for (JsonObject b : api.allBooks()) {
        String text = str(b, "bookName") + str(b, "description") + api.filterName(str(b, "gradeId"))
            + api.filterName(str(b, "publishingId")) + b.get("units");
        if (text.toLowerCase(Locale.ROOT).contains(k)) l.add(b);
      }
      return list(api.books(page(l, r.i("pageNo", 1), PAGE_SIZE), uid(r)));
    });
    h.put("v2/search/hotWord", r -> st.arr("hotWords"));
    h.put("dictinary/cn", r -> {
      String w = r.req("word");
      for (JsonElement e : st.arr("dictCn")) {
        JsonObject o = e.getAsJsonObject();
        if (!str(o, "hanZi").equals(w)) continue;
        JsonObject out = o.deepCopy();
        JsonArray pys = new JsonArray();
        JsonObject py = new JsonObject();
        py.addProperty("pinYin", str(o, "pinYin"));
        py.addProperty("mp3", s.audio("dict-cn-" + Math.abs(w.hashCode()), 1));
        pys.add(py);
        out.add("pinYins", pys);
        JsonArray ex = new JsonArray();
        JsonObject explain = new JsonObject();
        explain.addProperty("tag", "基本释义");
        explain.addProperty("explain", str(o, "explain"));
        ex.add(explain);
        out.add("explains", ex);
        out.addProperty("mp3", s.audio("dict-cn-" + Math.abs(w.hashCode()), 1));
        out.addProperty("strokeOrder", s.img("stroke-" + Math.abs(w.hashCode()), 240, 240));
        out.addProperty("strokeOrderName", w + "的笔顺");
        return out;
      }
      return null;
    });
    h.put("dictinary/en", r -> {
      String w = r.req("word").trim().toLowerCase(Locale.ROOT);
      for (JsonElement e : st.arr("dictEn")) {
        JsonObject o = e.getAsJsonObject();
        if (!str(o, "word").equals(w)) continue;
        List<Object> examples = new ArrayList<>(), groups = new ArrayList<>();
        int n = 0;
        for (JsonElement x : o.getAsJsonArray("examples"))
          examples.add(m("sentenceEn", x.getAsJsonArray().get(0).getAsString(), "sentenceCn", x.getAsJsonArray().get(1).getAsString(),
              "mp3Url", s.audio("dict-en-" + w + "-" + n++, 2)));
        for (JsonElement x : o.getAsJsonArray("wordGroups"))
          groups.add(m("wordGroup", x.getAsJsonArray().get(0).getAsString(), "translation", x.getAsJsonArray().get(1).getAsString()));
        Map<String, Object> out = m("examples", examples, "wordGroups", groups, "synonyms", o.get("synonyms"));
        return out;
      }
      return null;
    });

    // ---- textbook SDK (network.BookApi)
    h.put("v2/book/permission", r -> {
      String[] bs = bookAndSign(r);
      Textbooks.Book b = sdkBook(bs[0]);
      String period = "";
      if (formal(bs[1])) {
        User u = r.need();
        checkFormal(r, b);
        long vip = st.vipUntil(u.userId);
        period = vip > System.currentTimeMillis() ? Store.fmt(vip) : "永久";
      }
      String device = r.header("device");
      return m("bookId", b.bookId, "device", device == null ? "" : device, "period", period);
    });
    h.put("v2/book/detail", r -> {
      Textbooks.Book b = sdkBook(r.req("bookId"));
      if (formal(r.s("bookType"))) checkFormal(r, b);
      return bookDetail(b, true, true);
    });
    h.put("v2/book/param", r -> {
      Textbooks.Book b = sdkBook(bookAndSign(r)[0]);
      return m("version", b.seed.get("version").getAsInt(),
          "soeConfig", m("appId", "1300000001", "secretId", "stub-secret-id", "secretKey", "stub-secret-key", "key", "stub-key"));
    });
    h.put("v2/book/update", r -> {
      JsonObject o = r.json().getAsJsonObject();
      Textbooks.Book b = sdkBook(str(o, "bookId"));
      Map<String, Object> d = bookDetail(b, b.updateAt.compareTo(str(o, "pageLastUpdateAt")) > 0,
          b.updateAt.compareTo(str(o, "lessonLastUpdateAt")) > 0);
      List<Object> sents = new ArrayList<>();
      if (b.updateAt.compareTo(str(o, "sentenceLastUpdateAt")) > 0 && st.canRead(uid(r), b.seed))
        for (Textbooks.Sent x : b.sents) sents.add(sentence(b, x));
      else if (b.updateAt.compareTo(str(o, "sentenceLastUpdateAt")) > 0)
        for (Textbooks.Sent x : b.sents) if (x.pageNo <= b.freePages) sents.add(sentence(b, x));
      d.put("updateSentences", sents);
      return d;
    });
    h.put("v2/book/lessons", r -> {
      Textbooks.Book b = sdkBook(bookAndSign(r)[0]);
      List<Object> out = new ArrayList<>();
      for (Textbooks.Unit u : b.units) out.add(lesson(b, u, false));
      return list(out);
    });
    h.put("v2/book/sentences", r -> {
      String bookId = r.req("bookId");
      int pageNo = r.i("pageNo", 1);
      if (r.user != null && st.of(st.scanBooks, r.user.userId).containsKey(bookId))
        return list(new ArrayList<>(scanPage(r.user, bookId, pageNo)));
      pageNo++;  // the reader numbers a book's pages from 0 (pageNo is its pager index), the seed from 1
      Textbooks.Book b = sdkBook(bookId);
      if (pageNo > b.freePages || formal(r.s("bookType"))) {
        if (r.user == null) throw err("试读已结束，请登录后开通会员或购买本书");
        checkFormal(r, b);
      }
      List<Object> out = new ArrayList<>();
      for (Textbooks.Sent x : b.onPage(pageNo)) out.add(sentence(b, x));
      return list(out);
    });
    h.put("v2/book/unitWords", r -> {
      Textbooks.Book b = sdkBook(r.req("bookId"));
      List<Object> lessons = new ArrayList<>();
      for (Textbooks.Unit u : b.units) if (!u.words.isEmpty()) lessons.add(lesson(b, u, true));
      return m("bookId", b.bookId, "bookName", str(b.seed, "bookName"), "lessons", lessons,
          "tips", m("tips", "点击单词卡片听发音，左右滑动切换单词", "icons", new ArrayList<>()));
    });
    h.put("v2/book/words", r -> {
      Textbooks.Book b = sdkBook(r.req("bookId"));
      Textbooks.Unit u = b.unit(r.req("lessonId"));
      if (u == null) return null;
      if (u.beginPage > b.freePages && !st.canRead(uid(r), b.seed)) throw err("请开通会员或购买本书后学习本单元单词");
      List<Object> out = new ArrayList<>();
      for (Textbooks.Word w : u.words) out.add(word(b, w));
      return list(out);
    });
    h.put("v2/book/wordChinese", r -> {
      Textbooks.Book b = sdkBook(r.req("bookId"));
      List<Object> out = new ArrayList<>();
      for (Textbooks.Unit u : b.units) out.add(lesson(b, u, true));
      return list(out);
    });
    h.put("v2/tts/timbre", r -> st.arr("timbres"));
    h.put("v2/tts/generateSounds", r -> {
      User u = r.need();
      JsonObject o = r.json().getAsJsonObject();
      String bookId = str(o, "bookId");
      int pageNo = o.has("pageNo") ? o.get("pageNo").getAsInt() : 1;
      if (bookId.isEmpty()) throw err("缺少参数bookId");
      List<Object> out = new ArrayList<>();
      List<Map<String, Object>> pg = scanPage(u, bookId, pageNo);
      for (JsonElement e : o.getAsJsonArray("sentences")) {
        Map<String, Object> x = scanSentence(u, bookId, pageNo, e.getAsJsonObject());
        putSentence(pg, x);
        out.add(x);
      }
      return out;
    });
    h.put("v2/scanBook/updateSentences", r -> {
      User u = r.need();
      JsonObject o = r.json().getAsJsonObject();
      String bookId = str(o, "bookId");
      int pageNo = o.has("pageNo") ? o.get("pageNo").getAsInt() : 1;
      List<Map<String, Object>> pg = scanPage(u, bookId, pageNo);
      if (o.has("deletedSentenceIds"))
        for (JsonElement e : o.getAsJsonArray("deletedSentenceIds")) {
          String id = e.isJsonObject() ? str(e.getAsJsonObject(), "sentenceId") : e.getAsString();
          pg.removeIf(x -> String.valueOf(x.get("sentenceId")).equals(id));
        }
      if (o.has("sentences"))
        for (JsonElement e : o.getAsJsonArray("sentences")) {
          JsonObject so = e.getAsJsonObject();
          Map<String, Object> old = null;
          for (Map<String, Object> x : pg)
            if (String.valueOf(x.get("sentenceId")).equals(str(so, "sentenceId"))) old = x;
          if (old != null && !so.has("timbreId")) so.addProperty("timbreId", String.valueOf(old.get("timbreId")));
          putSentence(pg, scanSentence(u, bookId, pageNo, so));
        }
      return new ArrayList<>(pg);
    });
    h.put("v2/scanBook/add", r -> {
      User u = r.need();
      String bookId = r.req("bookId");
      StubServer.Part p = r.parts().get("upload");
      if (p == null || p.data.length == 0) throw err("请上传课本图片");
      Map<Integer, List<Map<String, Object>>> pages = st.of(st.scanBooks, u.userId).computeIfAbsent(bookId, k -> new java.util.TreeMap<>());
      int pageNo = pages.size() + 1;
      pages.put(pageNo, new ArrayList<>());
      api.post(r, "scanPage", "bookId", bookId, "pageNo", pageNo).file = p.data;
      int w = 0, hgt = 0;
      try {
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(p.data));
        if (img != null) {
          w = img.getWidth();
          hgt = img.getHeight();
        }
      } catch (java.io.IOException ignored) {
      }
      return m("bookId", bookId, "pageId", bookId + "P" + pageNo, "pageNo", pageNo, "lessonId", "",
          "url", s.url("files/upload/" + (st.posted.size() - 1) + ".jpg"), "width", w, "height", hgt,
          "includeSentenceCount", 0, "free", true, "createAt", Store.now(), "updateAt", Store.now(), "sentences", new ArrayList<>());
    });
  }

  Map<String, Object> historyModel(String userId, Store.History hi) {
    return m("userId", userId, "bookId", hi.key, "publishingId", "", "playPosition", hi.playPosition,
        "lastOpenDate", hi.lastOpenDate, "lastClosePage", 0, "videoId", hi.videoId);
  }
}
