package okhttp3;

public interface n0_2 {
  @y3.l
  i0_2 S();

  long f();

  boolean b(@y3.l String text);

  boolean a(@y3.l okio.p_2 payload);

  /**
   * The reason String may be null; the code is a plain int.
   */
  boolean h(int code, @y3.m_2 String reason);

  void cancel();

  interface a_2 {
    @y3.l
    n0_2 b(@y3.l i0_2 request, @y3.l o0_2 listener);
  }
}
