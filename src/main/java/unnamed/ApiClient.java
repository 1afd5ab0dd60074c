/*
 * Sends a GET request with fixed API headers through one OkHttp client and wraps the reply in an
 * ApiResponse. The constructor keeps the context, which fetch later passes to
 * WifiHelper.buildUserAgent for the User-Agent header. fetch builds the request, runs it
 * synchronously, reads the whole body, then copies status, message, success flag, body and
 * converted headers into ApiResponse.Builder. Any IOException becomes a RequestException.
 * convertHeaders turns OkHttp's header multimap into a ResponseHeaders.Builder.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient
{
    //********************************
    // Constants
    //********************************

    /**
     * Contain the tag of this class.
     */
    public static final String TAG = "tw";

    //********************************
    // Members
    //********************************

    /** The application context. */
    private Context context;

    /** The internal used OkHTTP client object. */
    private OkHttpClient client;

    //********************************
    // Constructor
    //********************************

    public ApiClient(final Context context)
    {
        this.context = context;

        // Redirects are not followed, so a 3xx reply reaches the caller as-is, with isSuccessful
        // false because OkHttp counts only 200 to 299 as success.
        client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build();
    }

    //********************************
    // Public Methods
    //********************************

    public final ApiResponse fetch(final String url, final String acceptLanguage) throws RequestException
    {
        // Build request
        final Request request = new Request.Builder().get()
            .url(url)
            .headers(new Headers.Builder()
                .add("ApiKey", DialogConstants.longText)
                .add("Accept-Language", acceptLanguage)
                .add("Content-Type", "application/json")
                .add("Accept", "application/json")
                .add("User-Agent", WifiHelper.buildUserAgent(context, "AutoLoginApp"))
                .build())
            .build();

        // Start request
        final Response myResponse;
        final byte[] body;
        try
        {
            String.format("Starting '%s' to '%s'...", request.method(), request.url());
            // execute blocks the calling thread until the reply arrives or the call fails, for
            // example when connecting takes longer than the 30-second timeout.
            myResponse = client.newCall(request).execute();
            // The whole body is read into memory inside the try, so a failed read also becomes a
            // RequestException. Non-2xx replies still reach the builder with their body.
            body = myResponse.body().bytes();
            String.format("Successful '%s' to '%s'. Response was '%d' - '%s'.", request.method(), request.url(), myResponse.code(), myResponse.message());
        }
        catch (IOException e)
        {
            // The message names the method and URL, and the IOException is kept as the cause.
            throw new RequestException(request.method() + " to '" + url + "' failed: " + e.getMessage(), e);
        }

        // The request is handed to the builder so that ApiResponse.deserialize can name its URL
        // when parsing fails.
        return new ApiResponse.Builder(request)
            .setStatusCode(myResponse.code())
            .setHeaders(convertHeaders(myResponse.headers()))
            .setMessage(myResponse.message())
            .setSuccessful(myResponse.isSuccessful())
            .setBody(body)
            .build();
    }

    //********************************
    // Private Methods
    //********************************

    private static ResponseHeaders.Builder convertHeaders(final Headers headers)
    {
        final ResponseHeaders.Builder builder = new ResponseHeaders.Builder();
        // toMultimap groups repeated headers under one name, so two Set-Cookie lines arrive as one
        // entry holding a list of two values.
        for (final Map.Entry<String, List<String>> elem : headers.toMultimap().entrySet())
        {
            final String name = elem.getKey();
            final List<String> values = elem.getValue();
            // The builder's public map is written directly. Keys from the multimap are distinct,
            // so put never overwrites here.
            builder.headers.put(name, values);
        }

        return builder;
    }
}
