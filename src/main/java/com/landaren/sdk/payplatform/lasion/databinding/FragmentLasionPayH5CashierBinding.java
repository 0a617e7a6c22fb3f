/*
 * View binding for the cashier fragment layout, whose root is a RelativeLayout. Both inflate
 * overloads inflate the layout and pass the root view to bind, which wraps it.
 */
package com.landaren.sdk.payplatform.lasion.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.landaren.sdk.payplatform.lasion.R;

public final class FragmentLasionPayH5CashierBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private FragmentLasionPayH5CashierBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLasionPayH5CashierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLasionPayH5CashierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view by hand. This way parent still supplies
    // layout params, and bind receives the inflated root instead of the parent.
    View root = inflater.inflate(R.layout.fragment_lasion_pay_h5_cashier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLasionPayH5CashierBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException naming rootView, even though the parameter
    // is annotated @NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a RelativeLayout.
    return new FragmentLasionPayH5CashierBinding((RelativeLayout) rootView);
  }
}
