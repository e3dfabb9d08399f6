/*
 * Receives either an IOException or a Response for a given e_2; b may itself throw IOException.
 */
package okhttp3;

import java.io.IOException;

public interface f_2 {
  void a(@org.jetbrains.annotations.NotNull e_2 call, @org.jetbrains.annotations.NotNull IOException e);

  void b(@org.jetbrains.annotations.NotNull e_2 call, @org.jetbrains.annotations.NotNull Response response) throws IOException;
}
