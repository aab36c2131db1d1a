// Stand-in for Captain's Quarters's cq.api.BaseCqFurnishingEffect: what a furnishing's effect says in its tooltip.
package cq.api;

import cq.items.CqCatalog;

import java.util.Collections;
import java.util.List;

/**
 * Base class of a furnishing's effect, named by the furnishing's catalog row and created by
 * Captain's Quarters. Subclasses describe the effect; the base describes none.
 */
public class BaseCqFurnishingEffect {

    /** The tooltip lines describing the effect of {@code furnishing}. */
    public List<String> effectLines(CqCatalog.Furnishing furnishing) {
        return Collections.emptyList();
    }

    /** The parts of those lines to highlight. */
    public String[] effectHighlights(CqCatalog.Furnishing furnishing) {
        return new String[0];
    }
}
