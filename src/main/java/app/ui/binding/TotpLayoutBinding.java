/*
 * Binds a screen layout whose root is a CoordinatorLayout with a RelativeLayout container, a
 * RecyclerView list, and a SpeedDialView with its SpeedDialOverlayLayout from the leinardi
 * speeddial library. Both inflate overloads end in bind, which finds the four children by ID in
 * order and returns the binding or throws naming the first missing ID. The IDs mix naming styles,
 * totp_container against totpListView, totpSpeedDial and totpSpeedDialOverlay, so a layout edit
 * must keep each exact spelling.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import com.landario.plusapp.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TotpLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RelativeLayout totpContainer;

  @NonNull
  public final RecyclerView totpListView;

  @NonNull
  public final SpeedDialView totpSpeedDial;

  /**
   * Found by the totpSpeedDialOverlay ID; like every field here it is required, so a layout
   * without it fails in bind.
   */
  @NonNull
  public final SpeedDialOverlayLayout totpSpeedDialOverlay;

  private TotpLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout totpContainer, @NonNull RecyclerView totpListView,
      @NonNull SpeedDialView totpSpeedDial,
      @NonNull SpeedDialOverlayLayout totpSpeedDialOverlay) {
    this.rootView = rootView;
    this.totpContainer = totpContainer;
    this.totpListView = totpListView;
    this.totpSpeedDial = totpSpeedDial;
    this.totpSpeedDialOverlay = totpSpeedDialOverlay;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TotpLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TotpLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the CoordinatorLayout itself for bind; it is added to parent only
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.totp_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TotpLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.totp_container;
      RelativeLayout totpContainer = ViewBindings.findChildViewById(rootView, id);
      if (totpContainer == null) {
        break missingId;
      }

      id = R.id.totpListView;
      RecyclerView totpListView = ViewBindings.findChildViewById(rootView, id);
      if (totpListView == null) {
        break missingId;
      }

      id = R.id.totpSpeedDial;
      SpeedDialView totpSpeedDial = ViewBindings.findChildViewById(rootView, id);
      if (totpSpeedDial == null) {
        break missingId;
      }

      id = R.id.totpSpeedDialOverlay;
      SpeedDialOverlayLayout totpSpeedDialOverlay = ViewBindings.findChildViewById(rootView, id);
      if (totpSpeedDialOverlay == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast requires the root to be a
      // CoordinatorLayout.
      return new TotpLayoutBinding((CoordinatorLayout) rootView, totpContainer, totpListView,
          totpSpeedDial, totpSpeedDialOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
