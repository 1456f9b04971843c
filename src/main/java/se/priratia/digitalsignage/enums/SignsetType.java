/*
 * Each constant carries the string resource id of its display name, fixed at declaration and read
 * through getStringResource.
 */
package se.priratia.digitalsignage.enums;

import se.priratia.mobilomsorg.R;

/**
 * What a signset signs: a preparation (medication) or a nursing measure. The string resource is
 * the generic name shown to users without the delegation.
 */
public enum SignsetType {
    PREPARATION(R.string.signset_type_preparation),
    NURSING(R.string.signset_type_nursing);

    /**
     * An R.string id, to be resolved against a Context before display.
     */
    private final int stringResource;

    SignsetType(int stringResource) {
        this.stringResource = stringResource;
    }

    public int getStringResource() {
        return stringResource;
    }
}
