/*
 * Connects the dialog's fields to views in the inflated layout and routes clicks on the two
 * containers to the dialog's toggle methods. The constructor stores the target, looks up each
 * required view and attaches debounced click listeners. unbind reverses all of this, so a second
 * call throws.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class SecurityConfigureDialog_ViewBinding implements Unbinder {
  private SecurityConfigureDialog target;

  /**
   * The container views are kept so that unbind can detach their listeners.
   */
  private View view2131296878;

  private View view2131296557;

  @UiThread
  public SecurityConfigureDialog_ViewBinding(SecurityConfigureDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type; the quoted text
    // names the field in that error.
    target.pin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pin'", EditText.class);
    target.confirm_pin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'confirm_pin'", EditText.class);
    target.securityCheckbox = Utils.findRequiredViewAsType(source, R.id.security_checkbox, "field 'securityCheckbox'", CheckBox.class);
    target.gSecurityCheckbox = Utils.findRequiredViewAsType(source, R.id.gsecurity_checkbox, "field 'gSecurityCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.security_container, "method 'dtsClickSecurity'");
    view2131296878 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap toggles the state only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dtsClickSecurity();
      }
    });
    view = Utils.findRequiredView(source, R.id.gsecurity_container, "method 'dtsClickGSecurity'");
    view2131296557 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dtsClickGSecurity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SecurityConfigureDialog target = this.target;
    // The target is cleared before the fields, so a repeated unbind fails at once instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pin = null;
    target.confirm_pin = null;
    target.securityCheckbox = null;
    target.gSecurityCheckbox = null;

    view2131296878.setOnClickListener(null);
    view2131296878 = null;
    view2131296557.setOnClickListener(null);
    view2131296557 = null;
  }
}
