/*
 * Checks how ApiResponse.deserialize handles three bodies: one that is not JSON, one that is
 * missing, and a credentials body whose expiry string must become a Date.
 */
package unnamed;

import static org.junit.Assert.*;

import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import okhttp3.Request;

import org.junit.Test;

public class ApiResponseTest {

	/**
	 * Builds a successful 200 response for a fixed local request. A null body stays null instead
	 * of becoming an empty array, and the no-body case relies on that.
	 */
	private static ApiResponse response(final String body) {
		return new ApiResponse.Builder(new Request.Builder().url("http://localhost/test").build()).setStatusCode(200)
				.setSuccessful(true).setBody(body == null ? null : body.getBytes(StandardCharsets.UTF_8)).build();
	}

	@Test
	public void deserializeWrapsMalformedJsonGivesNullForNoBodyAndParsesTheExpiry() throws Exception {
		try {
			response("<html>Forbidden</html>").deserialize(LoginCredentials.class);
			fail("no DeserializationException");
		} catch (final DeserializationException e) {
			// The Gson parse failure must arrive wrapped in DeserializationException and kept as
			// its cause.
			assertTrue(e.getCause() instanceof JsonSyntaxException);
		}
		assertNull(response(null).deserialize(LoginCredentials.class));

		final LoginCredentials credentials = response("{\"Username\": \"u\", \"ExpiryDateTime\": \"2031-05-06T07:08:09Z\"}")
				.deserialize(LoginCredentials.class);
		assertEquals("u", credentials.username);
		// The 'Z' is a literal of the pattern: the time is read in the default time zone, UTC here.
		final GregorianCalendar expiry = new GregorianCalendar(TimeZone.getDefault());
		// clear() zeroes the milliseconds, so the expected Date matches the whole-second value
		// parsed from the string. Month 4 is May, because Calendar months count from zero.
		expiry.clear();
		expiry.set(2031, 4, 6, 7, 8, 9);
		assertEquals(expiry.getTime(), credentials.expiryDateTime);
	}
}
