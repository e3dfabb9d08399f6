/*
 * Holds one string constant plus a single instance; the constructor is private.
 */
package okhttp3;

/**
 * OkHttp major.minor.patch version.
 */
public final class e0_2 {
  public static final e0_2 b = new e0_2();

  private e0_2() {
  }

  @org.jetbrains.annotations.NotNull
  public static final String a = "4.9.0";
}
