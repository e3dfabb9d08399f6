/*
 * Takes text as a String, bytes as a ByteString, or an int code with a nullable reason, each
 * reporting a boolean; a_2 builds one from a Request and a WebSocketListener.
 */
package okhttp3;

public interface n0_2 {
  @org.jetbrains.annotations.NotNull
  Request S();

  long f();

  boolean b(@org.jetbrains.annotations.NotNull String text);

  boolean a(@org.jetbrains.annotations.NotNull okio.ByteString payload);

  boolean h(int code, @org.jetbrains.annotations.Nullable String reason);

  void cancel();

  interface a_2 {
    @org.jetbrains.annotations.NotNull
    n0_2 b(@org.jetbrains.annotations.NotNull Request request, @org.jetbrains.annotations.NotNull WebSocketListener listener);
  }
}
