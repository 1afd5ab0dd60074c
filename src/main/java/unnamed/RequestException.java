/*
 * Checked exception thrown by ApiClient.fetch when the call or the body read fails, wrapping the
 * IOException.
 */
package unnamed;

public final class RequestException extends Exception
{
  //********************************
  // Constructor
  //********************************

  public RequestException(final String message, final Exception inner)
  {
    super(message, inner);
  }
}
