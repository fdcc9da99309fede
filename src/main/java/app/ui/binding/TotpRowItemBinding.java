/*
 * Binds a list row layout whose root is a CardView holding label and value TextViews, a Material
 * CircularProgressIndicator and a TextView for progress text. inflate builds the row and passes
 * its root to bind, which finds the four children by ID and returns a binding, or throws naming
 * the first missing ID. Only the three-argument inflate is offered.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.landario.plusapp.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TotpRowItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView totpLabel;

  @NonNull
  public final CircularProgressIndicator totpProgressBar;

  /**
   * The field name totpProgressText differs from its layout ID totpProgressTextView used in bind;
   * renaming either side must keep the lookup in step.
   */
  @NonNull
  public final TextView totpProgressText;

  @NonNull
  public final TextView totpValue;

  private TotpRowItemBinding(@NonNull CardView rootView, @NonNull TextView totpLabel,
      @NonNull CircularProgressIndicator totpProgressBar, @NonNull TextView totpProgressText,
      @NonNull TextView totpValue) {
    this.rootView = rootView;
    this.totpLabel = totpLabel;
    this.totpProgressBar = totpProgressBar;
    this.totpProgressText = totpProgressText;
    this.totpValue = totpValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TotpRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the CardView itself for bind; attachToParent true
    // then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.totp_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TotpRowItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run label, progress bar, progress text, value; id keeps the one being tried, so a
    // missing totpProgressTextView is what the message names even if totpValue is missing too.
    missingId: {
      id = R.id.totpLabel;
      TextView totpLabel = ViewBindings.findChildViewById(rootView, id);
      if (totpLabel == null) {
        break missingId;
      }

      id = R.id.totpProgressBar;
      CircularProgressIndicator totpProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (totpProgressBar == null) {
        break missingId;
      }

      id = R.id.totpProgressTextView;
      TextView totpProgressText = ViewBindings.findChildViewById(rootView, id);
      if (totpProgressText == null) {
        break missingId;
      }

      id = R.id.totpValue;
      TextView totpValue = ViewBindings.findChildViewById(rootView, id);
      if (totpValue == null) {
        break missingId;
      }

      return new TotpRowItemBinding((CardView) rootView, totpLabel, totpProgressBar,
          totpProgressText, totpValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
