/*
 * Collects response headers as name-to-value-list entries in a mutable Builder, then build turns
 * them into a ResponseHeaders map whose values are wrapped in HeaderValues.
 * ApiClient.convertHeaders fills Builder.headers directly. ApiResponse calls build from its
 * constructor, so each response gets its own map.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ResponseHeaders
{
    //********************************
    // Members
    //********************************

    private Map<String, HeaderValues> headers;

    //********************************
    // Constructor
    //********************************

    private ResponseHeaders(final Map<String, HeaderValues> headers)
    {
        // The map is copied, but the value lists stay shared with the builder through
        // HeaderValues.
        this.headers = new HashMap<>(headers);
    }

    //********************************
    // Inner Builder class
    //********************************

    public static final class Builder
    {
        //********************************
        // Members
        //********************************

        public Map<String, List<String>> headers;

        //********************************
        // Constructor
        //********************************

        public Builder()
        {
            // The map starts empty, so building with no headers added gives an empty map, not
            // null.
            headers = new HashMap<>();
        }

        //********************************
        // Public Methods
        //********************************

        public final ResponseHeaders build()
        {
            final Map<String, HeaderValues> headerValues = new HashMap<>();
            for (final Map.Entry<String, List<String>> elem : headers.entrySet())
            {
                // Each list is passed by reference, so editing the builder's lists after build
                // also changes the built headers.
                headerValues.put(elem.getKey(), new HeaderValues(elem.getValue()));
            }

            return new ResponseHeaders(headerValues);
        }
    }
}
