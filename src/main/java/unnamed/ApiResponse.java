package unnamed;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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
            final rn gson = new rn();

            // Configure Google GSON
            gson.h = "yyyy-MM-dd'T'HH:mm:ss'Z'";

            // Load Google GSON with configuration
            final List factories = new ArrayList<>(gson.e.size() + gson.f.size() + 3);
            // The resulting order is e reversed, then f reversed, then the date entries. The
            // capacity leaves room for three extra entries: sizes 2 and 1 give 6.
            factories.addAll(gson.e);
            Collections.reverse(factories);

            final ArrayList myFactories = new ArrayList<>(gson.f);
            Collections.reverse(myFactories);
            factories.addAll(myFactories);

            final String myDatePattern = gson.h;
            final int myDateStyle = gson.i;
            final int myTimeStyle = gson.j;
            // A non-blank pattern takes precedence over the date and time styles; a null or blank
            // pattern falls through to them.
            if (myDatePattern != null && !"".equals(myDatePattern.trim()))
            {
                final rh dateTypeAdapter = new rh(Date.class, myDatePattern);
                final rh timestampTypeAdapter = new rh(Timestamp.class, myDatePattern);
                final rh sqlDateTypeAdapter = new rh(java.sql.Date.class, myDatePattern);
                // One entry is added per date class, all built from the same pattern and appended
                // after both lists.
                factories.add(sz.a(Date.class, dateTypeAdapter));
                factories.add(sz.a(Timestamp.class, timestampTypeAdapter));
                factories.add(sz.a(java.sql.Date.class, sqlDateTypeAdapter));
            }
            else if (myDateStyle != 2 && myTimeStyle != 2)
            {
                final rh dateTypeAdapter = new rh(Date.class, myDateStyle, myTimeStyle);
                final rh timestampTypeAdapter = new rh(Timestamp.class, myDateStyle, myTimeStyle);
                final rh sqlDateTypeAdapter = new rh(java.sql.Date.class, myDateStyle, myTimeStyle);
                factories.add(sz.a(Date.class, dateTypeAdapter));
                factories.add(sz.a(Timestamp.class, timestampTypeAdapter));
                factories.add(sz.a(java.sql.Date.class, sqlDateTypeAdapter));
            }

            final rm constructedGson = new rm(gson.a, gson.c, gson.d, gson.g, gson.k, gson.o, gson.m, gson.n, gson.p, gson.l, gson.b, factories);

            // Deserialize
            Object object = null;

            // With a null body nothing is parsed, and object stays null for the final cast.
            if (bodyAsString != null)
            {
                final StringReader in = new StringReader(bodyAsString);
                final tc jsonReader = new tc(in);
                jsonReader.a = constructedGson.a;
                object = constructedGson.a(jsonReader, beanClass);
                rm.a(object, jsonReader);
            }

            // Check result
            return so.a(beanClass).cast(object);
        }
        catch (final ry e)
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
