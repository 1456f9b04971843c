/*
 * Abstract IFragmentLogic base whose onActivityResult does nothing unless a subclass overrides it.
 */
package se.priratia.fragments.management;

import android.content.Intent;

import se.priratia.interfaces.IFragmentLogic;

public abstract class BaseFragmentLogic implements IFragmentLogic {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
