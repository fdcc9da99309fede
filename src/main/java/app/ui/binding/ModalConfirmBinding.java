/*
 * Holds typed references to a confirmation dialog layout: a LinearLayout root with yes and no
 * Buttons plus title and text TextViews. The one-argument inflate delegates with no parent and no
 * attachment; the three-argument inflate creates the view tree and passes its root to bind, which
 * resolves the four children by ID. The binding is only built once all four are found, so its
 * non-null fields can be used without checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landario.plusapp.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ModalConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button confirmNoButton;

  @NonNull
  public final Button confirmYesButton;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView confirmTitle;

  private ModalConfirmBinding(@NonNull LinearLayout rootView, @NonNull Button confirmNoButton,
      @NonNull Button confirmYesButton, @NonNull TextView confirmText,
      @NonNull TextView confirmTitle) {
    this.rootView = rootView;
    this.confirmNoButton = confirmNoButton;
    this.confirmYesButton = confirmYesButton;
    this.confirmText = confirmText;
    this.confirmTitle = confirmTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Suits callers with no parent; with a null parent the inflater applies no parent-derived layout
   * params to the root.
   */
  @NonNull
  public static ModalConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.modal_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that, after a break, it holds the first missing ID; a
    // missing confirm_yes_btn, for instance, ends the message with that resource's name in
    // package:id/confirm_yes_btn form, and the later two views are never checked.
    missingId: {
      id = R.id.confirm_no_btn;
      Button confirmNoButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmNoButton == null) {
        break missingId;
      }

      id = R.id.confirm_yes_btn;
      Button confirmYesButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmYesButton == null) {
        break missingId;
      }

      id = R.id.modal_confirm_text;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.modal_confirm_title;
      TextView confirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (confirmTitle == null) {
        break missingId;
      }

      return new ModalConfirmBinding((LinearLayout) rootView, confirmNoButton, confirmYesButton,
          confirmText, confirmTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
