package okhttp3;

import java.net.Socket;

/**
 * Only c is marked nullable; the other three accessors are annotated non-null.
 */
public interface j_2 {
  @y3.l l0_2 b();

  @y3.l Socket d();

  /** May be null. */
  @y3.m_2 t_2 c();

  @y3.l h0_2 a();
}
