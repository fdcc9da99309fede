/*
 * Binds a session detail dialog layout: a LinearLayout root containing a ScrollView, a close
 * ImageButton, a session close Button, label TextViews for client name, username, start, close and
 * maximum time and info, each with its own LinearLayout container, plus a container for additional
 * challenge rows. inflate builds the view tree and passes its root to bind, which resolves sixteen
 * children in a fixed order and stores them, or throws for the first one absent. Keeping each text
 * and its container as separate fields makes both the whole line and just its text reachable.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landario.plusapp.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ModalSessionDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose LinearLayout return type narrows the
   * plain View that ViewBinding declares.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout additionalChallengesContainer;

  @NonNull
  public final TextView clientName;

  @NonNull
  public final LinearLayout clientNameContainer;

  /**
   * Two separate close controls exist: this ImageButton found by close_button, and
   * sessionCloseButton, a Button found by session_close_button.
   */
  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView closedAt;

  @NonNull
  public final LinearLayout closedAtContainer;

  @NonNull
  public final TextView info;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final TextView maxTime;

  @NonNull
  public final LinearLayout maxTimeContainer;

  @NonNull
  public final Button sessionCloseButton;

  /**
   * Found by session_detail_container; it is a descendant of the root, not the root itself.
   */
  @NonNull
  public final ScrollView sessionDetailContainer;

  @NonNull
  public final TextView startedAt;

  @NonNull
  public final LinearLayout startedAtContainer;

  @NonNull
  public final TextView username;

  @NonNull
  public final LinearLayout usernameContainer;

  /**
   * Takes the root and all sixteen children in the same order bind resolves them; only bind calls
   * it, so every argument has already been null-checked.
   */
  private ModalSessionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout additionalChallengesContainer, @NonNull TextView clientName,
      @NonNull LinearLayout clientNameContainer, @NonNull ImageButton closeButton,
      @NonNull TextView closedAt, @NonNull LinearLayout closedAtContainer, @NonNull TextView info,
      @NonNull LinearLayout infoContainer, @NonNull TextView maxTime,
      @NonNull LinearLayout maxTimeContainer, @NonNull Button sessionCloseButton,
      @NonNull ScrollView sessionDetailContainer, @NonNull TextView startedAt,
      @NonNull LinearLayout startedAtContainer, @NonNull TextView username,
      @NonNull LinearLayout usernameContainer) {
    this.rootView = rootView;
    this.additionalChallengesContainer = additionalChallengesContainer;
    this.clientName = clientName;
    this.clientNameContainer = clientNameContainer;
    this.closeButton = closeButton;
    this.closedAt = closedAt;
    this.closedAtContainer = closedAtContainer;
    this.info = info;
    this.infoContainer = infoContainer;
    this.maxTime = maxTime;
    this.maxTimeContainer = maxTimeContainer;
    this.sessionCloseButton = sessionCloseButton;
    this.sessionDetailContainer = sessionDetailContainer;
    this.startedAt = startedAt;
    this.startedAtContainer = startedAtContainer;
    this.username = username;
    this.usernameContainer = usernameContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalSessionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes the inflater return the layout's own root, which bind
    // expects; the parent still provides layout params, and the view is added afterwards only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.modal_session_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalSessionDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each step records the ID before looking it up, so breaking out leaves id on the first
    // missing view and later views go unchecked; if clientName were missing after
    // additionalChallengesContainer was found, the message would name clientName even if
    // usernameContainer were also absent.
    missingId: {
      id = R.id.additionalChallengesContainer;
      LinearLayout additionalChallengesContainer = ViewBindings.findChildViewById(rootView, id);
      if (additionalChallengesContainer == null) {
        break missingId;
      }

      id = R.id.clientName;
      TextView clientName = ViewBindings.findChildViewById(rootView, id);
      if (clientName == null) {
        break missingId;
      }

      id = R.id.clientNameContainer;
      LinearLayout clientNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (clientNameContainer == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.closedAt;
      TextView closedAt = ViewBindings.findChildViewById(rootView, id);
      if (closedAt == null) {
        break missingId;
      }

      id = R.id.closedAtContainer;
      LinearLayout closedAtContainer = ViewBindings.findChildViewById(rootView, id);
      if (closedAtContainer == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.maxTime;
      TextView maxTime = ViewBindings.findChildViewById(rootView, id);
      if (maxTime == null) {
        break missingId;
      }

      id = R.id.maxTimeContainer;
      LinearLayout maxTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (maxTimeContainer == null) {
        break missingId;
      }

      id = R.id.session_close_button;
      Button sessionCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (sessionCloseButton == null) {
        break missingId;
      }

      id = R.id.session_detail_container;
      ScrollView sessionDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (sessionDetailContainer == null) {
        break missingId;
      }

      id = R.id.startedAt;
      TextView startedAt = ViewBindings.findChildViewById(rootView, id);
      if (startedAt == null) {
        break missingId;
      }

      id = R.id.startedAtContainer;
      LinearLayout startedAtContainer = ViewBindings.findChildViewById(rootView, id);
      if (startedAtContainer == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.usernameContainer;
      LinearLayout usernameContainer = ViewBindings.findChildViewById(rootView, id);
      if (usernameContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout; the lookups
      // above never check the root's own type.
      return new ModalSessionDetailBinding((LinearLayout) rootView, additionalChallengesContainer,
          clientName, clientNameContainer, closeButton, closedAt, closedAtContainer, info,
          infoContainer, maxTime, maxTimeContainer, sessionCloseButton, sessionDetailContainer,
          startedAt, startedAtContainer, username, usernameContainer);
    }
    // getResourceName turns the int ID into a package:type/entry name for a readable message; the
    // exception thrown is NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
