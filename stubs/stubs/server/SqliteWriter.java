/*
 * Stand-in for the app's backend (local replacement server): writes the small SQLite file that
 * goes into a book pack (db/<pub><book>.db). Plain JDK, no driver: it lays out the SQLite 3 file
 * format directly (4096-byte pages, one table b-tree per table, interior pages when a table
 * outgrows one leaf). Values are Long, Double, String, byte[] or null.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class SqliteWriter {
  private static final int PAGE = 4096;

  static final class Table {
    final String name, sql;
    final List<Object[]> rows = new ArrayList<>();

    Table(String name, String columnsSql) {
      this.name = name;
      this.sql = "CREATE TABLE " + name + " (" + columnsSql + ")";
    }

    Table add(Object... row) {
      rows.add(row);
      return this;
    }
  }

  private final List<byte[]> pages = new ArrayList<>();

  static byte[] write(List<Table> tables) {
    return new SqliteWriter().build(tables);
  }

  private byte[] build(List<Table> tables) {
    pages.add(null); // page 1 = sqlite_master, filled last
    List<byte[]> master = new ArrayList<>();
    long rowid = 1;
    for (Table t : tables) {
      List<byte[]> cells = new ArrayList<>();
      long r = 1;
      for (Object[] row : t.rows) cells.add(leafCell(r++, record(row)));
      int root = tree(cells, t.rows.size());
      master.add(leafCell(rowid++, record(new Object[]{"table", t.name, t.name, (long) root, t.sql})));
    }
    byte[] p1 = leafPage(master, 100);
    if (p1 == null) throw new IllegalStateException("schema does not fit page 1");
    byte[] h = ("SQLite format 3\0").getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(h, 0, p1, 0, 16);
    p1[16] = (byte) (PAGE >> 8); p1[17] = (byte) PAGE;
    p1[18] = 1; p1[19] = 1; p1[20] = 0; p1[21] = 64; p1[22] = 32; p1[23] = 32;
    int32(p1, 24, 1);                 // change counter
    int32(p1, 28, pages.size());      // size in pages
    int32(p1, 40, 1);                 // schema cookie
    int32(p1, 44, 4);                 // schema format
    int32(p1, 56, 1);                 // UTF-8
    int32(p1, 92, 1);                 // version-valid-for
    int32(p1, 96, 3039000);
    pages.set(0, p1);
    ByteArrayOutputStream out = new ByteArrayOutputStream(pages.size() * PAGE);
    for (byte[] p : pages) out.write(p, 0, PAGE);
    return out.toByteArray();
  }

  /** Packs the cells into leaves (and interior levels if needed); returns the root page number. */
  private int tree(List<byte[]> cells, int count) {
    List<int[]> level = new ArrayList<>(); // {pageNo, maxRowid}
    int i = 0;
    do {
      List<byte[]> chunk = new ArrayList<>();
      while (i < cells.size()) {
        chunk.add(cells.get(i));
        if (leafPage(chunk, 0) == null) { chunk.remove(chunk.size() - 1); break; }
        i++;
      }
      if (chunk.isEmpty() && i < cells.size()) throw new IllegalStateException("row too large");
      level.add(new int[]{addPage(leafPage(chunk, 0)), i});
    } while (i < cells.size());
    while (level.size() > 1) {
      List<int[]> up = new ArrayList<>();
      int j = 0;
      while (j < level.size()) {
        List<int[]> kids = new ArrayList<>();
        while (j < level.size()) {
          kids.add(level.get(j));
          if (interiorPage(kids) == null) { kids.remove(kids.size() - 1); break; }
          j++;
        }
        up.add(new int[]{addPage(interiorPage(kids)), kids.get(kids.size() - 1)[1]});
      }
      level = up;
    }
    return level.get(0)[0];
  }

  private int addPage(byte[] p) {
    pages.add(p);
    return pages.size();
  }

  private static byte[] leafPage(List<byte[]> cells, int off) {
    int size = off + 8 + 2 * cells.size();
    for (byte[] c : cells) size += c.length;
    if (size > PAGE) return null;
    byte[] p = new byte[PAGE];
    p[off] = 0x0D;
    int end = PAGE;
    for (int k = 0; k < cells.size(); k++) {
      byte[] c = cells.get(k);
      end -= c.length;
      System.arraycopy(c, 0, p, end, c.length);
      int16(p, off + 8 + 2 * k, end);
    }
    int16(p, off + 3, cells.size());
    int16(p, off + 5, end);
    return p;
  }

  private static byte[] interiorPage(List<int[]> kids) {
    List<byte[]> cells = new ArrayList<>();
    for (int k = 0; k < kids.size() - 1; k++) {
      ByteArrayOutputStream c = new ByteArrayOutputStream();
      int pg = kids.get(k)[0];
      c.write(pg >>> 24); c.write(pg >>> 16); c.write(pg >>> 8); c.write(pg);
      varint(c, kids.get(k)[1]);
      cells.add(c.toByteArray());
    }
    int size = 12 + 2 * cells.size();
    for (byte[] c : cells) size += c.length;
    if (size > PAGE) return null;
    byte[] p = new byte[PAGE];
    p[0] = 0x05;
    int end = PAGE;
    for (int k = 0; k < cells.size(); k++) {
      byte[] c = cells.get(k);
      end -= c.length;
      System.arraycopy(c, 0, p, end, c.length);
      int16(p, 12 + 2 * k, end);
    }
    int16(p, 3, cells.size());
    int16(p, 5, end);
    int32(p, 8, kids.get(kids.size() - 1)[0]);
    return p;
  }

  private static byte[] leafCell(long rowid, byte[] payload) {
    // A payload too large for one page throws here. SQLite itself spills such a row into overflow
    // pages.
    if (payload.length > PAGE - 35) throw new IllegalStateException("row too large");
    ByteArrayOutputStream c = new ByteArrayOutputStream();
    varint(c, payload.length);
    varint(c, rowid);
    c.write(payload, 0, payload.length);
    return c.toByteArray();
  }

  private static byte[] record(Object[] values) {
    ByteArrayOutputStream head = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
    for (Object v : values) {
      if (v == null) {
        varint(head, 0);
      } else if (v instanceof Double || v instanceof Float) {
        varint(head, 7);
        long bits = Double.doubleToLongBits(((Number) v).doubleValue());
        for (int s = 56; s >= 0; s -= 8) body.write((int) (bits >>> s));
      } else if (v instanceof Number) {
        long n = ((Number) v).longValue();
        // Every integer is written as an 8-byte value (serial type 6). SQLite's own writer picks
        // the smallest integer type that fits, using types 8 and 9 for 0 and 1 in schema format 4.
        // Readers accept either form.
        varint(head, 6);
        for (int s = 56; s >= 0; s -= 8) body.write((int) (n >>> s));
      } else if (v instanceof byte[]) {
        byte[] b = (byte[]) v;
        varint(head, 12 + 2L * b.length);
        body.write(b, 0, b.length);
      } else {
        byte[] b = v.toString().getBytes(StandardCharsets.UTF_8);
        varint(head, 13 + 2L * b.length);
        body.write(b, 0, b.length);
      }
    }
    int hl = head.size() + 1;
    if (hl > 127) hl = head.size() + 2; // header size varint takes two bytes
    ByteArrayOutputStream rec = new ByteArrayOutputStream();
    varint(rec, hl);
    rec.write(head.toByteArray(), 0, head.size());
    rec.write(body.toByteArray(), 0, body.size());
    return rec.toByteArray();
  }

  private static void varint(ByteArrayOutputStream o, long v) {
    if (v < 0 || v > 0x00FFFFFFFFFFFFFFL) throw new IllegalArgumentException("varint " + v);
    byte[] b = new byte[9];
    int n = 0;
    do {
      b[n++] = (byte) (v & 0x7F);
      v >>>= 7;
    } while (v != 0);
    for (int k = n - 1; k >= 0; k--) o.write(k == 0 ? b[k] : (b[k] | 0x80));
  }

  private static void int16(byte[] p, int at, int v) {
    p[at] = (byte) (v >>> 8);
    p[at + 1] = (byte) v;
  }

  private static void int32(byte[] p, int at, int v) {
    p[at] = (byte) (v >>> 24); p[at + 1] = (byte) (v >>> 16);
    p[at + 2] = (byte) (v >>> 8); p[at + 3] = (byte) v;
  }
}
