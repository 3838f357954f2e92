/*
 * Wires a role row of the roles list. The constructor takes each required view from the item
 * layout, casts it to the field's type and stores it in the ViewHolderItem, and unbind nulls those
 * fields so the holder no longer holds the views. A missing id, or a view of another type, makes
 * findRequiredViewAsType throw while the holder is being built. deleteButton is not bound here;
 * the holder looks it up itself.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class SecurityConfigurationFragment$RolesEditAdapter$ViewHolderItem_ViewBinding implements Unbinder {
  private SecurityConfigurationFragment.RolesEditAdapter.ViewHolderItem target;

  public SecurityConfigurationFragment$RolesEditAdapter$ViewHolderItem_ViewBinding(SecurityConfigurationFragment.RolesEditAdapter.ViewHolderItem target,
      View source) {
    this.target = target;

    // root is taken as a plain View, so a view of any type with that id is accepted.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.role = Utils.findRequiredViewAsType(source, R.id.role, "field 'role'", EditText.class);
    target.permissions_button = Utils.findRequiredViewAsType(source, R.id.permissions_button, "field 'permissions_button'", Button.class);
    target.permissions_text = Utils.findRequiredViewAsType(source, R.id.permissions_text, "field 'permissions_text'", TextView.class);
    target.pin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pin'", EditText.class);
    target.confirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'confirmPin'", EditText.class);
    // The pin fields are bound together with their TextInputLayout wrappers, which
    // onBindViewHolder hides or shows as a whole.
    target.pin_container = Utils.findRequiredViewAsType(source, R.id.pin_container, "field 'pin_container'", TextInputLayout.class);
    target.confirmPin_container = Utils.findRequiredViewAsType(source, R.id.confirm_pin_container, "field 'confirmPin_container'", TextInputLayout.class);
    target.durationButton = Utils.findRequiredViewAsType(source, R.id.duration_button, "field 'durationButton'", Button.class);
    target.duration_container = Utils.findRequiredViewAsType(source, R.id.duration_container, "field 'duration_container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SecurityConfigurationFragment.RolesEditAdapter.ViewHolderItem target = this.target;
    // Unbinding twice throws, since target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.role = null;
    target.permissions_button = null;
    target.permissions_text = null;
    target.pin = null;
    target.confirmPin = null;
    target.pin_container = null;
    target.confirmPin_container = null;
    target.durationButton = null;
    target.duration_container = null;
  }
}
