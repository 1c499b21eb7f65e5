/*
 * Binds the cmm_layout_request_permission layout, a LinearLayout root holding one ListView, to
 * typed fields. Both inflate overloads end in bind, which looks the list up by ID and throws with
 * the resource name if it is missing, so a returned binding never holds a null list.
 */
package com.seldatra.android.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.seldatra.android.common.R;

public final class CmmLayoutRequestPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listPermission;

  private CmmLayoutRequestPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listPermission) {
    this.rootView = rootView;
    this.listPermission = listPermission;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CmmLayoutRequestPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CmmLayoutRequestPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; the root is added manually, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.cmm_layout_request_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CmmLayoutRequestPermissionBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and falls through to the exception,
    // with id still set to the ID that failed.
    missingId: {
      id = R.id.listPermission;
      ListView listPermission = rootView.findViewById(id);
      if (listPermission == null) {
        break missingId;
      }

      // The root passed in must itself be a LinearLayout, or this cast throws ClassCastException.
      return new CmmLayoutRequestPermissionBinding((LinearLayout) rootView, listPermission);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
