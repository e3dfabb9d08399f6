package okhttp3;

import java.io.IOException;

import okio.q0_2;

public interface e_2 extends Cloneable {

  @y3.l i0_2 S();

  @y3.l Response execute() throws IOException;

  void Z(@y3.l f_2 responseCallback);

  void cancel();

  boolean U();

  boolean W();

  @y3.l q0_2 T();

  /**
   * Narrows Object.clone to return this same interface type.
   */
  @y3.l e_2 clone();

  interface a_2 {
    @y3.l e_2 a(@y3.l i0_2 request);
  }
}
