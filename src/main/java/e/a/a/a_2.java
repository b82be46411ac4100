package e.a.a;

/**
 * These are compile-time constants, so callers inline the values and must be rebuilt when a value
 * changes.
 */
public final class a_2 {
  public static final int a = 2131099772;

  public static final int b = 2131099773;
}
