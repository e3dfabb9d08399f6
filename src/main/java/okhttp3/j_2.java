/*
 * Declares four accessors returning a Route, a Socket, a Handshake and a Protocol.
 */
package okhttp3;

import java.net.Socket;

public interface j_2 {
  @org.jetbrains.annotations.NotNull Route b();

  @org.jetbrains.annotations.NotNull Socket d();

  /** May be null. */
  @org.jetbrains.annotations.Nullable Handshake c();

  @org.jetbrains.annotations.NotNull Protocol a();
}
