/*
 * Throws IllegalArgumentException or IllegalStateException with a String.format message when a
 * condition is false; the message is only formatted on failure.
 */
package unnamed;

public class Preconditions {

  public static void checkArgument(boolean condition, String errorMessageTemplate, Object... errorMessageArgs) {
    if (!condition) {
      throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
    }
  }

  public static void checkState(boolean condition, String errorMessageTemplate, Object... errorMessageArgs) {
    if (!condition) {
      throw new IllegalStateException(String.format(errorMessageTemplate, errorMessageArgs));
    }
  }
}
