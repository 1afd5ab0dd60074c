package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import okhttp3.Request;

/**
 * Keeps the body as raw bytes; deserialize decodes them again on every call.
 */
public final class ApiResponse
{
    //********************************
    // Members
    //********************************

    protected Request request;

    protected int statusCode;

    protected ResponseHeaders headers;

    protected String message;

    protected boolean successful;

    protected byte[] body;

    //********************************
    // Constructors
    //********************************

    protected ApiResponse()
    {
    }

    protected ApiResponse(final Builder builder)
    {
        request = builder.request;
        statusCode = builder.statusCode;
        successful = builder.successful;
        message = builder.message;
        // The body array is shared with the builder, not copied.
        body = builder.body;
        // The headers are built here, once. Passing null to setHeaders would make this line fail.
        headers = builder.headers.build();
    }

    //********************************
    // Public Methods
    //********************************

    /**
     * Deserializes this response to an instance of class BeanClass.
     *
     * @param beanClass The type of the expected result of the operation.
     * @return An resulting instance of type BeanClass.
     */
    public final <BeanClass> BeanClass deserialize(final Class<? extends BeanClass> beanClass) throws DeserializationException
    {
        // A null body is not parsed. Otherwise the bytes are decoded with the platform default
        // charset, which is UTF-8 on Android.
        try
        {
            // Setup Google GSON
            final String bodyAsString = body != null ? new String(body) : null;

            // Configure Google GSON: the pattern applies to every Date field
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();

            // Deserialize; with a null body nothing is parsed and the result is null
            return bodyAsString != null ? gson.fromJson(bodyAsString, beanClass) : null;
        }
        catch (final JsonSyntaxException e)
        {
            // Only the caught type is wrapped; anything else propagates unchanged. The message
            // names the URL and the target class.
            throw new DeserializationException(String.format("Unable to deserialize response body from '%s' to class '%s'.", request.url(), beanClass.getName()), e);
        }
    }

    /**
     * Get the status code of this response.
     *
     * @return the status code of this response.
     */
    public final int getStatusCode()
    {
        return statusCode;
    }

    //********************************
    // Inner Builder class
    //********************************

    public static final class Builder
    {
        //********************************
        // Members
        //********************************

        protected Request request;

        protected int statusCode;

        protected ResponseHeaders.Builder headers;

        protected String message;

        protected boolean successful;

        protected byte[] body;

        //********************************
        // Constructor
        //********************************

        public Builder(final Request request)
        {
            this.request = request;
            // Headers start empty, so build works even without setHeaders.
            headers = new ResponseHeaders.Builder();
        }

        //********************************
        // Public Methods
        //********************************

        public final Builder setStatusCode(final int statusCode)
        {
            this.statusCode = statusCode;
            return this;
        }

        public final Builder setSuccessful(final boolean successful)
        {
            this.successful = successful;
            return this;
        }

        public final Builder setMessage(final String message)
        {
            this.message = message;
            return this;
        }

        public final Builder setBody(final byte[] body)
        {
            this.body = body;
            return this;
        }

        public final Builder setHeaders(final ResponseHeaders.Builder headers)
        {
            this.headers = headers;
            return this;
        }

        public final ApiResponse build()
        {
            // Each build shares this builder's body array and header lists.
            return new ApiResponse(this);
        }
    }
}
