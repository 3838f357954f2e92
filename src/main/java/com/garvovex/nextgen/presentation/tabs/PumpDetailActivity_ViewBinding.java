/*
 * Connects PumpDetailActivity's annotated view fields to views found by id, and sets those fields
 * back to null on unbind.
 */
package com.garvovex.nextgen.presentation.tabs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.nextgen.R;

public class PumpDetailActivity_ViewBinding implements Unbinder {
  private PumpDetailActivity target;

  @UiThread
  public PumpDetailActivity_ViewBinding(PumpDetailActivity target) {
    // Searches the window's decor view, so the views can be found only after setContentView, which
    // is why onCreate binds after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PumpDetailActivity_ViewBinding(PumpDetailActivity target, View source) {
    this.target = target;

    // If an id is missing or the view has the wrong type, the lookup throws, and the quoted field
    // name goes into that error message.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.pumpType = Utils.findRequiredViewAsType(source, R.id.pumpType, "field 'pumpType'", TextView.class);
    target.pumpCnt = Utils.findRequiredViewAsType(source, R.id.pumpCnt, "field 'pumpCnt'", TextView.class);
    // These fields are declared as plain View, so no type check is needed.
    target.topSpace = Utils.findRequiredView(source, R.id.topSpace, "field 'topSpace'");
    target.pumpSpeedLayout = Utils.findRequiredView(source, R.id.pumpSpeedLayout, "field 'pumpSpeedLayout'");
    target.pumpSpeed = Utils.findRequiredViewAsType(source, R.id.pumpSpeed, "field 'pumpSpeed'", TextView.class);
    target.pbPumpSpeed = Utils.findRequiredViewAsType(source, R.id.pbPumpSpeed, "field 'pbPumpSpeed'", ProgressBar.class);
    target.flowRateLayout = Utils.findRequiredView(source, R.id.flowRateLayout, "field 'flowRateLayout'");
    target.flowRate = Utils.findRequiredViewAsType(source, R.id.flowRate, "field 'flowRate'", TextView.class);
    target.pbFlowRate = Utils.findRequiredViewAsType(source, R.id.pbFlowRate, "field 'pbFlowRate'", ProgressBar.class);
    target.powerUsageLayout = Utils.findRequiredView(source, R.id.powerUsageLayout, "field 'powerUsageLayout'");
    target.powerUsage = Utils.findRequiredViewAsType(source, R.id.powerUsage, "field 'powerUsage'", TextView.class);
    target.pbPowerUsage = Utils.findRequiredViewAsType(source, R.id.pbPowerUsage, "field 'pbPowerUsage'", ProgressBar.class);
    target.circuitRecyclerView = Utils.findRequiredViewAsType(source, R.id.circuitRecyclerView, "field 'circuitRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PumpDetailActivity target = this.target;
    // An instance can unbind only once; a second call throws, because target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.pumpType = null;
    target.pumpCnt = null;
    target.topSpace = null;
    target.pumpSpeedLayout = null;
    target.pumpSpeed = null;
    target.pbPumpSpeed = null;
    target.flowRateLayout = null;
    target.flowRate = null;
    target.pbFlowRate = null;
    target.powerUsageLayout = null;
    target.powerUsage = null;
    target.pbPowerUsage = null;
    target.circuitRecyclerView = null;
  }
}
