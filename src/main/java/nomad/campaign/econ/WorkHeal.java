package nomad.campaign.econ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Given a saved work id list and the set of work ids the catalog knows, returns the ids to drop.
 */
public final class WorkHeal {

    private WorkHeal() {}

    /** Ids in {@code saved} that are null or not in {@code catalogIds}, in order; empty when either input is null or the catalog is empty. */
    public static List<String> toDrop(Collection<String> saved, Set<String> catalogIds) {
        List<String> drop = new ArrayList<>();
        // An empty catalog drops nothing rather than every id.
        if (saved == null || catalogIds == null || catalogIds.isEmpty()) return drop;
        for (String id : saved) {
            // Null ids are returned as null entries, and a repeated unknown id is listed once per
            // occurrence.
            if (id == null || !catalogIds.contains(id)) drop.add(id);
        }
        return drop;
    }
}
