package vast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Creatives of a VAST ad.
 */
public class Creatives {
    private final List<Creative> items = new ArrayList<>();

    public List<Creative> getItems() {
        return items;
    }
}
