/*
 * Holds the delegation a signset asks for and checks it against the ids the user holds. Those ids
 * are loaded into the user after login; until then they are null. With null ids, matches() passes
 * only signsets that ask for no delegation.
 */
package se.priratia.digitalsignage.models;

import java.io.Serializable;
import java.util.List;

/**
 * The delegation a signset asks of the user who signs it. Kept with the signsets in the cache, so
 * it is written to disk.
 */
public class DelegationModel implements Serializable {
    /**
     * Fixed so that signsets cached on disk can still be read back after the class changes.
     */
    private static final long serialVersionUID = 1L;

    private Integer delegationID;
    private Integer conflictType;
    private Integer conflictID;

    public DelegationModel() {
    }

    public DelegationModel(Integer delegationID, Integer conflictType, Integer conflictID) {
        this.delegationID = delegationID;
        this.conflictType = conflictType;
        this.conflictID = conflictID;
    }

    /**
     * True when the signset asks for no delegation (none, or id 0) or the user holds it.
     */
    public boolean matches(List<Integer> delegationIds) {
        // A missing id and id 0 both mean that no delegation is asked for. This check comes before
        // the list is looked at, so a null list still passes such signsets.
        if (delegationID == null || delegationID == 0) {
            return true;
        }
        // Boxed Integer equality is used by contains, so an id of 5 matches a held 5 whatever its
        // boxing.
        return delegationIds != null && delegationIds.contains(delegationID);
    }
}
