/*
 * Single-method interface whose implementers receive activity results with the same arguments as
 * an activity's onActivityResult.
 */
package se.priratia.interfaces;

import android.content.Intent;

/**
 * The non-view logic of a fragment, which receives the fragment's activity results.
 */
public interface IFragmentLogic {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
