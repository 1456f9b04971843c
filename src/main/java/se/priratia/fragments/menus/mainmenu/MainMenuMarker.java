/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package se.priratia.fragments.menus.mainmenu;

public final class MainMenuMarker {}
