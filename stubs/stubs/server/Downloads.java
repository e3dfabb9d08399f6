/*
 * Stand-in for the app's backend (local replacement server): the files the app downloads, under
 * /files/. Book packs are zips built from the seed as the app unpacks them into filesDir/nordaRix:
 *   <pub><book>/db/<pub><book>.db          SQLite: t_lesson, t_sentence, t_word
 *   <pub><book>/pageImage/<book><NNNN>.jpg  page images, byte-transformed as the app expects
 *   <pub><book>/unitMP3/<PPP><SSS>.mp3      one file per sentence (page, sentence id), transformed
 *   <pub><book>/unitMP3/<lessonID>.mp3      one file per unit (sentences timed inside), transformed
 *   <pub><book>/wordMP3/<word>.mp3, <word>w.mp3  word audio, transformed
 * The free pack holds the free pages; the full pack comes only from a key that url/pay hands out.
 * Images, audio and video are placeholders made on request (solid colour, silence, empty MP4), and so is
 * the app update package apk/<name>.apk that newVersion points at.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Downloads {
  private static final Pattern SIZED = Pattern.compile("(.+)_(\\d+)x(\\d+)\\.(png|jpg|jpeg)");
  private static final Pattern TIMED = Pattern.compile("(.+)_(\\d+)s\\.(mp3|m4a|mp4)");
  private final StubServer server;
  private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

  Downloads(StubServer server) {
    this.server = server;
  }

  Object serve(StubServer.Req r) throws IOException {
    String[] p = r.path.split("/");
    String kind = p.length > 1 ? p[1] : "";
    String name = p[p.length - 1];
    switch (kind) {
      case "img": {
        Matcher m = SIZED.matcher(name);
        int w = m.matches() ? Math.min(2000, Integer.parseInt(m.group(2))) : 300;
        int h = m.matches() ? Math.min(2000, Integer.parseInt(m.group(3))) : 300;
        String fmt = name.endsWith(".png") ? "png" : "jpg";
        String key = m.matches() ? m.group(1) : name;
        byte[] b = cache.computeIfAbsent(name, k -> {
          try {
            return Media.image(key, w, h, fmt);
          } catch (IOException e) {
            throw new IllegalStateException(e);
          }
        });
        return new StubServer.Raw(fmt.equals("png") ? "image/png" : "image/jpeg", b);
      }
      case "audio": {
        Matcher m = TIMED.matcher(name);
        int sec = m.matches() ? Math.min(600, Integer.parseInt(m.group(2))) : 2;
        return new StubServer.Raw("audio/mpeg", cache.computeIfAbsent("a" + sec, k -> Media.mp3(sec)));
      }
      case "video": {
        Matcher m = TIMED.matcher(name);
        int sec = m.matches() ? Integer.parseInt(m.group(2)) : 5;
        return new StubServer.Raw("video/mp4", Media.mp4(sec));
      }
      case "pack":
        return pack(p);
      case "apk": { // newVersion's downloadUrl: a placeholder package (a zip holding one note)
        if (!name.endsWith(".apk")) throw new StubServer.ApiError(404, "文件不存在");
        return new StubServer.Raw("application/vnd.android.package-archive", cache.computeIfAbsent(name, k -> {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            zip.write(("stub-server placeholder for " + k).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
          } catch (IOException e) {
            throw new IllegalStateException(e);
          }
          return out.toByteArray();
        }));
      }
      case "avatar": {
        synchronized (server.store) {
          Store.User u = server.store.users.get(name.replaceAll("_.*", ""));
          if (u == null || u.avatarBytes == null) throw new StubServer.ApiError(404, "文件不存在");
          return new StubServer.Raw("image/jpeg", u.avatarBytes);
        }
      }
      case "upload": {
        synchronized (server.store) {
          int i = parseIndex(name);
          if (i < 0 || i >= server.store.posted.size() || server.store.posted.get(i).file == null)
            throw new StubServer.ApiError(404, "文件不存在");
          return new StubServer.Raw("image/jpeg", server.store.posted.get(i).file);
        }
      }
      case "share.html":
      case "article": {
        int i = parseIndex(name);
        if (!kind.equals("share.html") && (i < 0 || i >= server.store.arr("articles").size()))
          throw new StubServer.ApiError(404, "文件不存在");
        JsonObject a = kind.equals("share.html") ? share(server.store)
            : server.store.arr("articles").get(i).getAsJsonObject();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.str(a, "title")
            + "</title></head><body><h1>" + Store.str(a, "title") + "</h1><p>" + Store.str(a, "description")
            + "</p></body></html>";
        return new StubServer.Raw("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
      }
      default:
        throw new StubServer.ApiError(404, "文件不存在");
    }
  }

  private static JsonObject share(Store st) {
    JsonObject share = st.obj("system").getAsJsonObject("share"), a = new JsonObject();
    a.addProperty("title", Store.str(share, "shareTitle"));
    a.addProperty("description", Store.str(share, "shareContent"));
    return a;
  }

  private static int parseIndex(String name) {
    try {
      return Integer.parseInt(name.replaceAll("\\..*", ""));
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /** files/pack/free/<pub>/<book>.zip or files/pack/pay/<key>.zip */
  private Object pack(String[] p) throws IOException {
    JsonObject book;
    boolean full;
    synchronized (server.store) {
      if (p.length == 5 && p[2].equals("free")) {
        book = server.store.book(p[3], p[4].replace(".zip", ""));
        full = false;
      } else if (p.length == 4 && p[2].equals("pay")) {
        String owner = server.store.packKeys.get(p[3].replace(".zip", ""));
        if (owner == null) throw new StubServer.ApiError(404, "下载地址无效");
        String[] o = owner.split("\\|");
        book = server.store.book(o[1], o[2]);
        full = server.store.canRead(o[0], book);
        if (!full) throw new StubServer.ApiError(404, "无下载权限");
      } else {
        throw new StubServer.ApiError(404, "文件不存在");
      }
    }
    if (book == null) throw new StubServer.ApiError(404, "课本不存在");
    return new StubServer.Raw("application/zip", buildPack(Textbooks.parse(book), full));
  }

  static byte[] buildPack(Textbooks.Book b, boolean full) throws IOException {
    String root = b.publishingId + b.bookId + "/";
    int pages = full ? b.pages : Math.min(b.freePages, b.pages);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      put(zip, root + "db/" + b.publishingId + b.bookId + ".db", packDb(b, pages));
      for (int n = 1; n <= pages; n++) {
        String name = String.format("%s%04d", b.bookId, n);
        put(zip, root + "pageImage/" + name + ".jpg",
            Media.packTransform(Media.image("page-" + b.bookId + "-" + n, b.width, b.height, "jpg")));
      }
      byte[] sentenceAudio = Media.packTransform(Media.mp3(Textbooks.SENTENCE_SECONDS));
      for (Textbooks.Sent s : b.sents) {
        if (s.pageNo <= pages)
          put(zip, root + "unitMP3/" + String.format("%03d%03d", s.pageNo, s.id) + ".mp3", sentenceAudio);
      }
      for (Textbooks.Unit u : b.units)
        put(zip, root + "unitMP3/" + u.lessonId + ".mp3", Media.packTransform(Media.mp3(u.seconds())));
      byte[] wordAudio = Media.packTransform(Media.mp3(1));
      for (Textbooks.Word w : b.words) {
        String file = w.en.replace("?", "").replace("/", "_");
        put(zip, root + "wordMP3/" + file + ".mp3", wordAudio);
        put(zip, root + "wordMP3/" + file + "w.mp3", wordAudio);
      }
    }
    return bytes.toByteArray();
  }

  private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(data);
    zip.closeEntry();
  }

  /** The pack's SQLite db with the tables and columns the app's readers query. */
  static byte[] packDb(Textbooks.Book b, int pages) {
    boolean unitAudio = b.seed.get("bookType").getAsInt() == 1; // one mp3 per unit: sentences are timed in it
    SqliteWriter.Table lessons = new SqliteWriter.Table("t_lesson",
        "_id INTEGER, lessonID TEXT, kindID INTEGER, unitName TEXT, lessonName TEXT, beginPage INTEGER");
    SqliteWriter.Table sentences = new SqliteWriter.Table("t_sentence",
        "_id INTEGER, kindID INTEGER, lessonID TEXT, sentenceID INTEGER, pageNo INTEGER, sortNum INTEGER, "
            + "beginTime TEXT, endTime TEXT, beginTimeCN TEXT, endTimeCN TEXT, startX TEXT, startY TEXT, "
            + "endX TEXT, endY TEXT, displayEN TEXT, displayCN TEXT, repeatFlag INTEGER");
    SqliteWriter.Table words = new SqliteWriter.Table("t_word",
        "_id INTEGER, seqno INTEGER, lessonID TEXT, moduleID TEXT, lessonName TEXT, enword TEXT, cnword TEXT, "
            + "enwordTime TEXT, cnwordTime TEXT, pron TEXT, pinyin TEXT, pinyinyindiao TEXT, bihuashu INTEGER, "
            + "bushou TEXT, ciyu TEXT");
    long id = 1;
    for (Textbooks.Unit u : b.units)
      lessons.add(id++, u.lessonId, 1L, u.unitName, u.lessonName, (long) u.beginPage);
    id = 1;
    for (Textbooks.Sent s : b.sents) {
      if (s.pageNo > pages) continue;
      String begin = unitAudio ? String.valueOf(s.begin) : "", end = unitAudio ? String.valueOf(s.end) : "";
      sentences.add(id++, 1L, s.unit.lessonId, (long) s.id, (long) s.pageNo, (long) s.sortNum, begin, end, "", "",
          String.valueOf(s.sx), String.valueOf(s.sy), String.valueOf(s.ex), String.valueOf(s.ey), s.en, s.cn, 0L);
    }
    id = 1;
    for (Textbooks.Word w : b.words) {
      words.add(id++, (long) w.seq, w.unit.lessonId, w.unit.lessonId, w.unit.lessonName, w.en, w.cn, "", "",
          w.pron, b.chinese ? w.pinyin : "", b.chinese ? w.pinyin : "", (long) w.strokes,
          b.chinese ? w.bushou : "", b.chinese ? w.ciyu : "");
    }
    List<SqliteWriter.Table> tables = new ArrayList<>();
    tables.add(lessons);
    tables.add(sentences);
    tables.add(words);
    return SqliteWriter.write(tables);
  }
}
