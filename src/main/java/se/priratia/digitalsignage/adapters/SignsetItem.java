/*
 * Wraps a SignsetEntity for list display by passing each of its values to the superclass
 * constructor. It adds an expanded flag that starts false, so every new row starts collapsed.
 */
package se.priratia.digitalsignage.adapters;

import se.priratia.digitalsignage.entities.SignsetEntity;

public class SignsetItem extends SignsetEntity {

    /**
     * Stored expansion state that SignsetAdapterItemBuilderHelper.updateExpandedVisibility reads
     * when a row is bound.
     */
    private boolean isExpanded;

    public SignsetItem(SignsetEntity entity) {
        // Call super with same parameters that can be read by entity.get
        super(
            entity.getID(),
            entity.getClientID(),
            entity.getSignsetTemplateID(),
            entity.getNursingID(),
            entity.getPreparationID(),
            entity.getTimeBefore(),
            entity.getTimeMid(),
            entity.getTimeAfter(),
            entity.getDescription(),
            entity.isDeleted(),
            entity.getSignsetOccasionID(),
            entity.getOriginalTime(),
            entity.getPurpose(),
            entity.isWhenNeeded(),
            entity.getPreparation(),
            entity.getNursing(),
            entity.getEfforts(),
            entity.getWhenNeededStartTime(),
            entity.getWhenNeededEndTime()
        );

        this.isExpanded = false;
    }

    public boolean isExpanded() {
        return isExpanded;
    }
    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
