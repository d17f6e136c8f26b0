/*
 * Splits a list into consecutive pages of a fixed size.
 */
package mobi.mellaria.hmp.utils.guava;

import java.util.ArrayList;
import java.util.List;

public class Lists {

    /**
     * Consecutive sub-lists of the given size, in order; the last one may be smaller.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> pages = new ArrayList<>();
        // size must be positive. With 7 items and size 3, the pages cover [0,3), [3,6) and [6,7).
        for (int i = 0; i < list.size(); i += size) {
            // Each page is a subList view over the input rather than a copy, so later structural
            // changes to the input invalidate the pages.
            pages.add(list.subList(i, Math.min(i + size, list.size())));
        }
        return pages;
    }
}
