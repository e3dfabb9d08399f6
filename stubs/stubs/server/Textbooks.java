/*
 * Stand-in for the app's backend (local replacement server): lays out a seed textbook as the app
 * reads it -- pages, units/lessons, sentences with their areas on the page image and their audio
 * timing, words -- for both the book pack (SQLite db + files) and the SDK content calls.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one seed book JSON into a Book through parse: units become U01, U02 and so on, with
 * lessonId = bookId + unitId; sentences get book-wide ids, a sort number that restarts whenever
 * the page changes, back-to-back 2-second audio slots within their unit, and boxes stacked 110 px
 * apart on a 600x800 page (800x600 if landscape); pages is the highest page that any sentence or
 * unit start names.
 */
final class Textbooks {
  static final int SENTENCE_SECONDS = 2;

  static final class Sent {
    int id, pageNo, sortNum;
    String en, cn;
    Unit unit;
    double begin, end;      // seconds inside the unit's audio
    int sx, sy, ex, ey;     // area in page-image pixels
  }

  static final class Word {
    int id, seq;
    String en, cn, pron, pinyin, bushou, ciyu;
    int strokes;
    Unit unit;
  }

  static final class Unit {
    int index, beginPage;
    String lessonId, unitId, unitName, shortName, lessonName;
    final List<Sent> sents = new ArrayList<>();
    final List<Word> words = new ArrayList<>();

    int seconds() {
      return Math.max(1, sents.size() * SENTENCE_SECONDS);
    }
  }

  static final class Book {
    JsonObject seed;
    String bookId, publishingId, updateAt;
    int pages, width, height, freePages;
    boolean chinese;
    final List<Unit> units = new ArrayList<>();
    final List<Sent> sents = new ArrayList<>();
    final List<Word> words = new ArrayList<>();

    List<Sent> onPage(int pageNo) {
      List<Sent> l = new ArrayList<>();
      for (Sent s : sents) if (s.pageNo == pageNo) l.add(s);
      return l;
    }

    Unit unitOfPage(int pageNo) {
      Unit found = units.isEmpty() ? null : units.get(0);
      for (Unit u : units) if (u.beginPage <= pageNo) found = u;
      return found;
    }

    Unit unit(String lessonId) {
      for (Unit u : units) if (u.lessonId.equals(lessonId) || u.unitId.equals(lessonId)) return u;
      return null;
    }
  }

  static Book parse(JsonObject b) {
    Book book = new Book();
    book.seed = b;
    book.bookId = Store.str(b, "bookId");
    book.publishingId = Store.str(b, "publishingId");
    book.updateAt = Store.str(b, "updateAt");
    book.freePages = b.has("freePages") ? b.get("freePages").getAsInt() : 0;
    book.chinese = "cn".equals(Store.str(b, "subjectId"));
    boolean landscape = b.has("landscape") && b.get("landscape").getAsBoolean();
    book.width = landscape ? 800 : 600;
    book.height = landscape ? 600 : 800;
    int sentId = 1, wordId = 1, idx = 1;
    for (JsonElement ue : b.getAsJsonArray("units")) {
      JsonObject uo = ue.getAsJsonObject();
      Unit u = new Unit();
      u.index = idx;
      u.unitId = String.format("U%02d", idx);
      u.lessonId = book.bookId + u.unitId;
      u.unitName = Store.str(uo, "unit");
      u.shortName = Store.str(uo, "short");
      u.lessonName = Store.str(uo, "name");
      u.beginPage = uo.get("begin").getAsInt();
      int lastPage = -1, sort = 0;
      double t = 0;
      for (JsonElement se : uo.getAsJsonArray("sentences")) {
        JsonArray a = se.getAsJsonArray();
        Sent s = new Sent();
        s.id = sentId++;
        s.pageNo = a.get(0).getAsInt();
        sort = s.pageNo == lastPage ? sort + 1 : 1;
        lastPage = s.pageNo;
        s.sortNum = sort;
        s.en = a.get(1).getAsString();
        s.cn = a.get(2).getAsString();
        s.unit = u;
        s.begin = t;
        s.end = t + SENTENCE_SECONDS;
        t = s.end;
        s.sx = 40;
        s.ex = book.width - 40;
        s.sy = 60 + (sort - 1) * 110;
        s.ey = s.sy + 90;
        u.sents.add(s);
        book.sents.add(s);
        book.pages = Math.max(book.pages, s.pageNo);
      }
      int seq = 1;
      for (JsonElement we : uo.getAsJsonArray("words")) {
        JsonArray a = we.getAsJsonArray();
        Word w = new Word();
        w.id = wordId++;
        w.seq = seq++;
        w.unit = u;
        w.en = a.get(0).getAsString();
        if (book.chinese) {
          w.cn = w.en;
          w.pinyin = a.get(1).getAsString();
          w.strokes = a.get(2).getAsInt();
          w.bushou = a.get(3).getAsString();
          w.ciyu = a.get(4).getAsString();
          w.pron = w.pinyin;
        } else {
          w.cn = a.get(1).getAsString();
          w.pron = a.get(2).getAsString();
        }
        u.words.add(w);
        book.words.add(w);
      }
      book.pages = Math.max(book.pages, u.beginPage);
      book.units.add(u);
      idx++;
    }
    return book;
  }
}
