/*
 * Wraps the value list of one header name for iteration. ResponseHeaders.Builder.build creates one
 * instance per header name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class HeaderValues implements Iterable<String>
{
    //********************************
    // Members
    //********************************

    private List<String> values;

    //********************************
    // Constructors
    //********************************

    public HeaderValues()
    {
        this(new ArrayList<String>());
    }

    public HeaderValues(final List<String> values)
    {
        // The list is kept by reference, not copied, so later changes to the passed list show up
        // through iterator.
        this.values = values;
    }

    //********************************
    // Iterable<String> Methods
    //********************************

    /**
     * Returns an iterator over the header values.
     *
     * @return an Iterator.
     */
    @Override
    public final Iterator<String> iterator()
    {
        // Iteration follows the order of the wrapped list.
        return values.iterator();
    }
}
