package app.constants;

/**
 * Shared empty long arrays, so callers need not allocate new ones.
 */
public final class EmptyLongArrays {
  public static final long[] emptyLongsA = {};
  public static final long[] emptyLongsB = {};
  public static final long[] emptyLongsC = {};
  public static final long[] emptyLongsD = {};
}
