/*
 * Holds a support name that stays null until setSupportName is called.
 */
package se.priratia.logging;

public class CurrentSupport {
    private String supportName;

    public CurrentSupport() {
        this.supportName = null;
    }
    public void setSupportName(String name) {
        this.supportName = name;
    }
}
