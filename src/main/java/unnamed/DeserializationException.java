/*
 * Checked exception thrown by ApiResponse.deserialize, carrying the Gson syntax error as its
 * cause.
 */
package unnamed;

public final class DeserializationException extends Exception
{
  //********************************
  // Constructor
  //********************************

  public DeserializationException(final String message, final Exception inner)
  {
    super(message, inner);
  }
}
