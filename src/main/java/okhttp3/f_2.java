package okhttp3;

import java.io.IOException;

/**
 * Two-method callback: one method takes the IOException, the other takes the Response and may
 * itself throw IOException.
 */
public interface f_2 {
  void a(@y3.l e_2 call, @y3.l IOException e);

  void b(@y3.l e_2 call, @y3.l Response response) throws IOException;
}
