/*
 * Describes an object with a Request, a blocking execute that returns a Response or throws
 * IOException, a Timeout and a typed clone; the nested a_2 creates one from a Request.
 */
package okhttp3;

import java.io.IOException;

import okio.Timeout;

public interface e_2 extends Cloneable {

  @org.jetbrains.annotations.NotNull Request S();

  @org.jetbrains.annotations.NotNull Response execute() throws IOException;

  void Z(@org.jetbrains.annotations.NotNull f_2 responseCallback);

  void cancel();

  boolean U();

  boolean W();

  @org.jetbrains.annotations.NotNull Timeout T();

  @org.jetbrains.annotations.NotNull e_2 clone();

  interface a_2 {
    @org.jetbrains.annotations.NotNull e_2 a(@org.jetbrains.annotations.NotNull Request request);
  }
}
