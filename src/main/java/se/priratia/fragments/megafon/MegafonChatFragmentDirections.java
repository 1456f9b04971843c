/*
 * Navigation actions leaving MegafonChatFragment; the class has only static members and cannot be
 * instantiated.
 */
package se.priratia.fragments.megafon;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import se.priratia.mobilomsorg.R;

public class MegafonChatFragmentDirections {
  private MegafonChatFragmentDirections() {
  }

  @NonNull
  public static NavDirections toConversations() {
    return new ActionOnlyNavDirections(R.id.action_megafonChatFragment_to_megafonConversationsFragment);
  }
}
