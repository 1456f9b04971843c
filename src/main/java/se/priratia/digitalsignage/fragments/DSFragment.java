package se.priratia.digitalsignage.fragments;

import androidx.fragment.app.Fragment;

/**
 * A page of the signing screen (DigitalSignageActivity's SignsetTabView).
 */
public abstract class DSFragment extends Fragment {
}
