/*
 * Reuses the delegation list, changing only the second line to the date of signing.
 */
package se.priratia.delegation.adapters;

import se.priratia.delegation.entities.DelegationResolution;
import se.priratia.utils.CalendarUtil;

/**
 * The delegations the user has signed; the second line tells when.
 */
public class SignedDelegationsAdapter extends DelegationResolutionAdapter {

    @Override
    protected String getDetails(DelegationResolution resolution) {
        // A resolution without a signed date falls back to its description.
        return resolution.getSignedDate() != null ? CalendarUtil.formatDate(resolution.getSignedDate()) : resolution.getDescription();
    }
}
