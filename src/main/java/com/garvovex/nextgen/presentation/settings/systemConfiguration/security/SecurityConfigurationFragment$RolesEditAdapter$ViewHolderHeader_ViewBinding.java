/*
 * Wires the header row of the roles list. The constructor looks up the two clickable containers,
 * both checkboxes and the label in the inflated header view and stores them in the holder, and
 * unbind clears them again. ButterKnife.bind in ViewHolderHeader finds this class by its name and
 * calls the constructor. findRequiredView throws if an id is absent from the layout.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class SecurityConfigurationFragment$RolesEditAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
  private SecurityConfigurationFragment.RolesEditAdapter.ViewHolderHeader target;

  public SecurityConfigurationFragment$RolesEditAdapter$ViewHolderHeader_ViewBinding(SecurityConfigurationFragment.RolesEditAdapter.ViewHolderHeader target,
      View source) {
    this.target = target;

    target.securityContainer = Utils.findRequiredView(source, R.id.security_container, "field 'securityContainer'");
    target.securityCheckbox = Utils.findRequiredViewAsType(source, R.id.security_checkbox, "field 'securityCheckbox'", CheckBox.class);
    target.gSecurityContainer = Utils.findRequiredView(source, R.id.gsecurity_container, "field 'gSecurityContainer'");
    target.gSecurityCheckbox = Utils.findRequiredViewAsType(source, R.id.gsecurity_checkbox, "field 'gSecurityCheckbox'", CheckBox.class);
    target.gSecurityLabel = Utils.findRequiredViewAsType(source, R.id.gsecurity_label, "field 'gSecurityLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    SecurityConfigurationFragment.RolesEditAdapter.ViewHolderHeader target = this.target;
    // A second unbind call fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.securityContainer = null;
    target.securityCheckbox = null;
    target.gSecurityContainer = null;
    target.gSecurityCheckbox = null;
    target.gSecurityLabel = null;
  }
}
