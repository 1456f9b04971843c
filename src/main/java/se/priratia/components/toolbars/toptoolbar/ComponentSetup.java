/*
 * Holds an immutable pair of a partition number and a visibility value.
 * ToolbarTop.setUpToolbarPartitionVisibility() reads it, and partitions other than 0 and 1 are
 * ignored there.
 */
package se.priratia.components.toolbars.toptoolbar;

/**
 * The visibility of one partition of the top toolbar: 0 is the navigation (back) part, 1 the
 * part with the action buttons.
 */
public class ComponentSetup {

    private final int partition;
    private final int visibility;

    /**
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public ComponentSetup(int partition, int visibility) {
        this.partition = partition;
        this.visibility = visibility;
    }

    public int getPartition() {
        return partition;
    }

    public int getVisibility() {
        return visibility;
    }
}
