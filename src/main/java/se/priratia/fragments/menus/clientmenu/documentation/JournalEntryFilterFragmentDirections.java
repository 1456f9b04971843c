/*
 * Holds no navigation actions, and it cannot be instantiated.
 */
package se.priratia.fragments.menus.clientmenu.documentation;

public class JournalEntryFilterFragmentDirections
{

    private JournalEntryFilterFragmentDirections()
    {
    }

}
