/*
 * Its failure method is named onError, unlike the onFailure of the other list listeners.
 */
package se.priratia.journal.listeners;

import java.util.List;

import se.priratia.journal.viewmodel.PhraseText;

public interface OnPhraseTextsCompleteListener {
    void onError();

    void onComplete(List<PhraseText> list);
}
