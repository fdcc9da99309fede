/*
 * Binds a screen layout whose root is a CoordinatorLayout holding a TabLayout and a FrameLayout
 * found by the sessionFragmentContainer ID. Both inflate overloads end in bind, which finds the
 * two children by ID and builds the binding, or throws naming the first missing one. The
 * one-argument overload passes no parent and no attachment.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import com.landario.plusapp.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SessionActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout sessionFragmentContainer;

  @NonNull
  public final TabLayout sessionTabLayout;

  private SessionActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout sessionFragmentContainer, @NonNull TabLayout sessionTabLayout) {
    this.rootView = rootView;
    this.sessionFragmentContainer = sessionFragmentContainer;
    this.sessionTabLayout = sessionTabLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own CoordinatorLayout comes back for bind; it is added
    // to parent only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.session_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionActivityBinding bind(@NonNull View rootView) {
    int id;
    // id holds the ID being tried, so a break leaves it on sessionFragmentContainer or
    // sessionTabLayout, whichever was missing first.
    missingId: {
      id = R.id.sessionFragmentContainer;
      FrameLayout sessionFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (sessionFragmentContainer == null) {
        break missingId;
      }

      id = R.id.sessionTabLayout;
      TabLayout sessionTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (sessionTabLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a CoordinatorLayout, since only the children
      // were checked.
      return new SessionActivityBinding((CoordinatorLayout) rootView, sessionFragmentContainer,
          sessionTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
