/*
 * Stand-in for the app's backend (local replacement server): placeholder media made at run time.
 * Images are one solid colour each (picked from the name), audio is MPEG-1 Layer III silence of
 * the asked length, video is a minimal MP4 container. Nothing binary is committed.
 */
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

final class Media {
  private Media() {
  }

  /** A solid-colour image; format "png" or "jpg". */
  static byte[] image(String name, int w, int h, String format) throws IOException {
    int hash = name.hashCode();
    int rgb = 0x404040 | (hash & 0xBFBFBF);
    BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < img.getHeight(); y++)
      for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, format.equals("png") ? "png" : "jpg", out);
    return out.toByteArray();
  }

  /** Silent MP3: 128 kbit/s, 44.1 kHz frames of 417 bytes, 1152 samples each. */
  static byte[] mp3(double seconds) {
    int frames = Math.max(1, (int) Math.ceil(seconds * 44100 / 1152));
    byte[] out = new byte[frames * 417];
    for (int f = 0; f < frames; f++) {
      int o = f * 417;
      out[o] = (byte) 0xFF; out[o + 1] = (byte) 0xFB; out[o + 2] = (byte) 0x90; out[o + 3] = (byte) 0x44;
    }
    return out;
  }

  /** A minimal MP4 file (ftyp + moov/mvhd with the given duration, no tracks). */
  static byte[] mp4(int seconds) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    box(out, "ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), new byte[]{0, 0, 2, 0},
        "isomiso2mp41".getBytes(StandardCharsets.US_ASCII)));
    byte[] mvhd = new byte[100];
    put32(mvhd, 12, 1000);          // timescale
    put32(mvhd, 16, seconds * 1000); // duration
    put32(mvhd, 20, 0x00010000);     // rate 1.0
    mvhd[24] = 1;                    // volume 1.0
    int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
    for (int i = 0; i < 9; i++) put32(mvhd, 36 + 4 * i, matrix[i]);
    put32(mvhd, 96, 1);              // next track id
    ByteArrayOutputStream moov = new ByteArrayOutputStream();
    box(moov, "mvhd", mvhd);
    box(out, "moov", moov.toByteArray());
    return out.toByteArray();
  }

  /**
   * The inverse of the app's page/audio byte transform (it adds 10 to even-index bytes and 26
   * to odd-index bytes, mod 256), so the app's read gives back the plain file.
   */
  static byte[] packTransform(byte[] plain) {
    byte[] b = plain.clone();
    for (int i = 0; i < b.length; i++) b[i] = (byte) (b[i] - (i % 2 == 0 ? 10 : 26));
    return b;
  }

  private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
    byte[] head = new byte[8];
    put32(head, 0, payload.length + 8);
    System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
    out.write(head, 0, 8);
    out.write(payload, 0, payload.length);
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    for (byte[] p : parts) o.write(p, 0, p.length);
    return o.toByteArray();
  }

  private static void put32(byte[] b, int at, int v) {
    b[at] = (byte) (v >>> 24); b[at + 1] = (byte) (v >>> 16); b[at + 2] = (byte) (v >>> 8); b[at + 3] = (byte) v;
  }
}
