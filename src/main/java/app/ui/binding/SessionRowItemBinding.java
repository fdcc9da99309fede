/*
 * Binds a list row layout whose root is a CardView containing a RelativeLayout, username and
 * status TextViews, a MyChronometer, a LinearLayout time container and a chevron ImageView.
 * inflate builds the row and passes it to bind, which finds the six children by ID in a fixed
 * order and returns the binding, or throws naming the first missing one. Only the three-argument
 * inflate exists, so callers must state a parent and whether to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.landario.plusapp.R;
import com.landario.plusapp.sessionview.MyChronometer;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SessionRowItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The app's own chronometer view; bind finds it by ID like any platform view, with
   * findChildViewById's generic result typed as MyChronometer, so a different view type under that
   * ID fails with ClassCastException.
   */
  @NonNull
  public final MyChronometer chronometer;

  @NonNull
  public final ImageView icChevronRight;

  @NonNull
  public final RelativeLayout row;

  @NonNull
  public final TextView status;

  @NonNull
  public final LinearLayout timeContainer;

  @NonNull
  public final TextView username;

  private SessionRowItemBinding(@NonNull CardView rootView, @NonNull MyChronometer chronometer,
      @NonNull ImageView icChevronRight, @NonNull RelativeLayout row, @NonNull TextView status,
      @NonNull LinearLayout timeContainer, @NonNull TextView username) {
    this.rootView = rootView;
    this.chronometer = chronometer;
    this.icChevronRight = icChevronRight;
    this.row = row;
    this.status = status;
    this.timeContainer = timeContainer;
    this.username = username;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the CardView itself so bind receives it, while
    // parent still supplies layout params; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.session_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionRowItemBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so after a break it names the first missing child; a row
    // lacking status fails naming status even if username is also missing.
    missingId: {
      id = R.id.chronometer;
      MyChronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.ic_chevron_right;
      ImageView icChevronRight = ViewBindings.findChildViewById(rootView, id);
      if (icChevronRight == null) {
        break missingId;
      }

      id = R.id.row;
      RelativeLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.timeContainer;
      LinearLayout timeContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeContainer == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // The cast requires the root to be a CardView; reaching here means all six children were
      // found.
      return new SessionRowItemBinding((CardView) rootView, chronometer, icChevronRight, row, status,
          timeContainer, username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
