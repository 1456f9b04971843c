/*
 * Builds the NavDirections for each move away from the login screen. Three actions carry no
 * arguments and use ActionOnlyNavDirections. The SSO action needs its own small NavDirections
 * class that packs three values into a Bundle. Callers hand the result to a NavController, which
 * finds the action by getActionId and passes the bundle to the destination.
 */
package se.priratia.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import se.priratia.mobilomsorg.R;

/**
 * The moves out of LoginFragment. The argument keys of actionToSso are the ones SSOFragment reads.
 */
public class LoginFragmentDirections {
  /**
   * Private constructor: the class only holds static factories.
   */
  private LoginFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionToMain() {
    return new ActionOnlyNavDirections(R.id.actionToMain);
  }

  /**
   * NumpadFragment's pinScreenType is LOGIN by the action's default argument in the graph.
   */
  @NonNull
  public static NavDirections actionToNfcLogin() {
    return new ActionOnlyNavDirections(R.id.actionToNfcLogin);
  }

  @NonNull
  public static NavDirections actionToRfidLogin() {
    return new ActionOnlyNavDirections(R.id.actionToRfidLogin);
  }

  @NonNull
  public static ActionToSso actionToSso(@NonNull String fragmentTag, int requestCode,
      @NonNull String companyCode) {
    return new ActionToSso(fragmentTag, requestCode, companyCode);
  }

  /**
   * Its fields are final, so the values are fixed once built. Each call of getArguments builds a
   * fresh Bundle.
   */
  public static class ActionToSso implements NavDirections {
    private final String fragmentTag;
    private final int requestCode;
    private final String companyCode;

    private ActionToSso(@NonNull String fragmentTag, int requestCode, @NonNull String companyCode) {
      this.fragmentTag = fragmentTag;
      this.requestCode = requestCode;
      this.companyCode = companyCode;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      __result.putString("fragmentTag", fragmentTag);
      // requestCode goes in with putInt, so the destination must read it as an int.
      __result.putInt("requestCode", requestCode);
      __result.putString("companyCode", companyCode);
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.actionToSso;
    }
  }
}
