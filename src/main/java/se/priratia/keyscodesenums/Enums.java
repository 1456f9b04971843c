/*
 * Holds shared enums as nested types; a Tab's ordinal gives its page position.
 */
package se.priratia.keyscodesenums;

public class Enums {

    /**
     * The pages of the visits tab, in page order.
     */
    public enum Tab {
        MY_TASKS,
        GROUP_TASKS
    }
}
