/*
 * Binds the net-error layout: inflate turns the layout into views, and bind looks up the required
 * get-it button and tip text and keeps them with the LinearLayout root. bind throws a
 * NullPointerException naming the first required id it cannot find, so a layout that lacks either
 * view fails at bind time.
 */
package com.landaren.sdk.payplatform.lasion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.landaren.sdk.payplatform.lasion.R;

public final class FragmentLaisonPayNetErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button getItButton;

  @NonNull
  public final TextView netErrorTip;

  private FragmentLaisonPayNetErrorBinding(@NonNull LinearLayout rootView,
      @NonNull Button getItButton, @NonNull TextView netErrorTip) {
    this.rootView = rootView;
    this.getItButton = getItButton;
    this.netErrorTip = netErrorTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLaisonPayNetErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLaisonPayNetErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated without attaching; when attachToParent is true the root is added to parent
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_laison_pay_net_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLaisonPayNetErrorBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so on failure it names whichever lookup failed.
    int id = R.id.get_it_button;
    Button getItButton = rootView.findViewById(id);
    if (getItButton != null) {
      id = R.id.net_error_tip;
      TextView netErrorTip = rootView.findViewById(id);
      if (netErrorTip != null) {
        // The cast expects the layout's root to be a LinearLayout.
        return new FragmentLaisonPayNetErrorBinding((LinearLayout) rootView, getItButton,
            netErrorTip);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
