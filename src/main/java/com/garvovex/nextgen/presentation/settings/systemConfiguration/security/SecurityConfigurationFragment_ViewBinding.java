/*
 * Binds the fragment's recyclerView and forwards clicks on add_role to addRoleClick through a
 * DebouncingOnClickListener, which ignores rapid repeat clicks. unbind nulls the field and removes
 * the listener from the button view kept here; calling unbind twice throws.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class SecurityConfigurationFragment_ViewBinding implements Unbinder {
  private SecurityConfigurationFragment target;

  private View addRoleView;

  public SecurityConfigurationFragment_ViewBinding(final SecurityConfigurationFragment target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_role, "method 'addRoleClick'");
    addRoleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addRoleClick();
      }
    });
  }

  @Override
  public void unbind() {
    SecurityConfigurationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // addRoleView is kept only so its listener can be removed here.
    addRoleView.setOnClickListener(null);
    addRoleView = null;
  }
}
