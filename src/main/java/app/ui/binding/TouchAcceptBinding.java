/*
 * Binds a layout whose root is a ScrollView holding title and display TextViews, accept, reject
 * and close Buttons, a timer TextView, a ProgressBar and a RelativeLayout progress container. Both
 * inflate overloads end in bind, which resolves eight children by ID in a fixed order and returns
 * a binding with nine views, or throws naming the first missing ID. One field, touchScroll, is not
 * a child at all but the root itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landario.plusapp.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TouchAcceptBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button acceptButton;

  /**
   * A Button found by the closeButton ID, distinct from the ImageButton field of the same name in
   * ModalSessionDetailBinding, which uses close_button.
   */
  @NonNull
  public final Button closeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout progressBarContainer;

  @NonNull
  public final Button rejectButton;

  @NonNull
  public final TextView timerText;

  /**
   * The same ScrollView object as rootView, so getRoot and touchScroll return one view.
   */
  @NonNull
  public final ScrollView touchScroll;

  @NonNull
  public final TextView touchDisplayText;

  @NonNull
  public final TextView touchTitle;

  private TouchAcceptBinding(@NonNull ScrollView rootView, @NonNull Button acceptButton,
      @NonNull Button closeButton, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout progressBarContainer, @NonNull Button rejectButton,
      @NonNull TextView timerText, @NonNull ScrollView touchScroll,
      @NonNull TextView touchDisplayText, @NonNull TextView touchTitle) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.progressBarContainer = progressBarContainer;
    this.rejectButton = rejectButton;
    this.timerText = timerText;
    this.touchScroll = touchScroll;
    this.touchDisplayText = touchDisplayText;
    this.touchTitle = touchTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TouchAcceptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TouchAcceptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the ScrollView itself for bind; it is added to parent only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.touch_accept, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TouchAcceptBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarContainer;
      RelativeLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.rejectButton;
      Button rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.timerText;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      // The root is not looked up by ID because findChildViewById searches only below rootView and
      // would never match rootView itself; the cast takes the root directly and throws
      // ClassCastException if it is not a ScrollView. id is still on timerText here, so this step
      // is never the one reported missing.
      ScrollView touchScroll = (ScrollView) rootView;

      id = R.id.touchDisplayText;
      TextView touchDisplayText = ViewBindings.findChildViewById(rootView, id);
      if (touchDisplayText == null) {
        break missingId;
      }

      id = R.id.touchTitle;
      TextView touchTitle = ViewBindings.findChildViewById(rootView, id);
      if (touchTitle == null) {
        break missingId;
      }

      // The same root object fills both the rootView and touchScroll parameters.
      return new TouchAcceptBinding((ScrollView) rootView, acceptButton, closeButton, progressBar,
          progressBarContainer, rejectButton, timerText, touchScroll, touchDisplayText, touchTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
