/*
 * Stand-in for the speech evaluation (SOE) service that the in-tree SOE client
 * (com.tencent.cloud.soe.task.OralEvaluationTask) reaches over a WebSocket; the real service can't be
 * had here. A plain WebSocket server on 127.0.0.1: the client sends 16 kHz 16-bit mono PCM in binary
 * frames and then the text {"type": "end"}; the answer is one JSON text
 * {"code","message","voice_id","final":1,"result":{...}} scored from the audio itself: its loudness
 * (RMS in dBFS) gives the accuracy, its length against the words of ref_text the completion. It does
 * no speech recognition. No audio, or no ref_text, is answered with a non-zero code.
 *
 * Started with StubServer; WebsocketParamUtils.serverUrl is the client's setting that points at url().
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Soe implements Runnable {

  private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
  private static final int SAMPLE_RATE = 16000;
  /** Loudness that scores 0 and 100. */
  private static final double SILENT_DB = -60, FULL_DB = -20;
  /** Expected speaking time per word of the reference text. */
  private static final double SECONDS_PER_WORD = 0.4;

  private final ServerSocket socket;

  Soe() throws IOException {
    socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this, "stub-soe");
    t.setDaemon(true);
    t.start();
  }

  /** "ws://127.0.0.1:PORT/soe/api/" */
  String url() {
    return "ws://127.0.0.1:" + socket.getLocalPort() + "/soe/api/";
  }

  void stop() {
    try {
      socket.close();
    } catch (IOException ignored) {
      // already closed
    }
  }

  @Override
  public void run() {
    while (!socket.isClosed()) {
      try {
        Socket c = socket.accept();
        Thread t = new Thread(() -> session(c), "stub-soe-session");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private void session(Socket c) {
    try (Socket s = c) {
      DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      OutputStream out = s.getOutputStream();
      String target = line(in).split(" ")[1];
      String key = null;
      for (String h = line(in); !h.isEmpty(); h = line(in)) {
        int colon = h.indexOf(':');
        if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) key = h.substring(colon + 1).trim();
      }
      // Any request that carries a Sec-WebSocket-Key is upgraded, whatever its path or its other
      // headers. A server that follows RFC 6455 also checks the Upgrade, Connection and
      // Sec-WebSocket-Version headers before answering 101.
      if (key == null) {
        out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        return;
      }
      String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
          .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
      out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
          + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
      out.flush();
      Map<String, String> query = query(target);
      ByteArrayOutputStream pcm = new ByteArrayOutputStream();
      boolean answered = false;
      while (true) {
        int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
        int op = b0 & 0x0f;
        long len = b1 & 0x7f;
        if (len == 126) len = in.readUnsignedShort();
        else if (len == 127) len = in.readLong();
        byte[] mask = new byte[4];
        if ((b1 & 0x80) != 0) in.readFully(mask);
        byte[] data = new byte[(int) len];
        in.readFully(data);
        for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
        // Continuation frames (op 0) are always added to the audio. Under RFC 6455 a continuation
        // belongs to the message it continues, so a text message split over several frames would
        // be joined back together there, while here its later parts land in the PCM.
        if (op == 0 || op == 2) {
          pcm.write(data);
        } else if (op == 1 && !answered && new String(data, StandardCharsets.UTF_8).contains("end")) {
          answered = true;
          send(out, 1, StubServer.GSON.toJson(evaluate(query, pcm.toByteArray())).getBytes(StandardCharsets.UTF_8));
        } else if (op == 8) {
          send(out, 8, data.length >= 2 ? new byte[]{data[0], data[1]} : new byte[0]);
          return;
        } else if (op == 9) {
          send(out, 10, data);
        }
      }
    } catch (Exception e) {
      // the client went away
    }
  }

  /** The answer to one recording. */
  static Map<String, Object> evaluate(Map<String, String> query, byte[] pcm) {
    Map<String, Object> m = new HashMap<>();
    m.put("voice_id", query.getOrDefault("voice_id", ""));
    String[] words = query.getOrDefault("ref_text", "").trim().split("[^\\p{L}\\p{N}']+");
    List<String> refs = new ArrayList<>();
    for (String w : words) if (!w.isEmpty()) refs.add(w);
    if (refs.isEmpty()) return error(m, 4002, "ref_text is empty");
    int samples = pcm.length / 2;
    if (samples == 0) return error(m, 4008, "no audio received");

    double seconds = samples / (double) SAMPLE_RATE;
    double accuracy = score(db(pcm, 0, samples));
    double completion = Math.min(1.0, seconds / (refs.size() * SECONDS_PER_WORD));
    // each reference word is heard in its share of the recording
    List<Map<String, Object>> wordResults = new ArrayList<>();
    int matched = 0;
    for (int i = 0; i < refs.size(); i++) {
      int from = samples * i / refs.size(), to = samples * (i + 1) / refs.size();
      double wordAccuracy = score(db(pcm, from, to));
      boolean heard = wordAccuracy > 0;
      if (heard) matched++;
      Map<String, Object> w = new HashMap<>();
      w.put("ReferenceWord", refs.get(i));
      w.put("Word", heard ? refs.get(i) : "");
      w.put("MatchTag", heard ? 0 : 2);
      w.put("PronAccuracy", round(wordAccuracy));
      w.put("PronFluency", round(heard ? wordAccuracy / 100 : 0));
      w.put("MemBeginTime", from * 1000L / SAMPLE_RATE);
      w.put("MemEndTime", to * 1000L / SAMPLE_RATE);
      // The per-word phoneme list is always empty here, while the real evaluation service fills it
      // with phoneme results.
      w.put("PhoneInfos", new ArrayList<>());
      wordResults.add(w);
    }
    double heardShare = matched / (double) refs.size();
    Map<String, Object> r = new HashMap<>();
    r.put("PronAccuracy", round(accuracy));
    r.put("PronFluency", round(accuracy / 100 * heardShare));
    r.put("PronCompletion", round(completion * heardShare));
    r.put("SuggestedScore", round(accuracy * completion * heardShare));
    r.put("Words", wordResults);
    m.put("code", 0);
    m.put("message", "success");
    m.put("final", 1);
    m.put("result", r);
    return m;
  }

  private static Map<String, Object> error(Map<String, Object> m, int code, String message) {
    m.put("code", code);
    m.put("message", message);
    m.put("final", 0);
    return m;
  }

  /** Loudness of samples [from, to) in dBFS; silence is -infinity. */
  private static double db(byte[] pcm, int from, int to) {
    double sum = 0;
    for (int i = from; i < to; i++) {
      short v = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
      sum += (double) v * v;
    }
    double rms = to > from ? Math.sqrt(sum / (to - from)) : 0;
    return 20 * Math.log10(rms / 32768.0);
  }

  private static double score(double db) {
    return Math.max(0, Math.min(100, (db - SILENT_DB) / (FULL_DB - SILENT_DB) * 100));
  }

  private static double round(double v) {
    return Math.round(v * 100) / 100.0;
  }

  private static Map<String, String> query(String target) throws IOException {
    Map<String, String> q = new HashMap<>();
    int at = target.indexOf('?');
    if (at < 0) return q;
    for (String kv : target.substring(at + 1).split("&")) {
      int eq = kv.indexOf('=');
      if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
    }
    return q;
  }

  private static String line(DataInputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    for (int c = in.read(); c != '\n'; c = in.read()) {
      if (c < 0) throw new IOException("closed");
      if (c != '\r') b.append((char) c);
    }
    return b.toString();
  }

  private static void send(OutputStream out, int op, byte[] data) throws IOException {
    ByteArrayOutputStream f = new ByteArrayOutputStream();
    f.write(0x80 | op);
    if (data.length < 126) {
      f.write(data.length);
    } else if (data.length < 65536) {
      f.write(126);
      f.write(data.length >> 8);
      f.write(data.length);
    } else {
      f.write(127);
      for (int i = 7; i >= 0; i--) f.write((int) ((long) data.length >> (8 * i)));
    }
    f.write(data);
    synchronized (out) {
      out.write(f.toByteArray());
      out.flush();
    }
  }
}
