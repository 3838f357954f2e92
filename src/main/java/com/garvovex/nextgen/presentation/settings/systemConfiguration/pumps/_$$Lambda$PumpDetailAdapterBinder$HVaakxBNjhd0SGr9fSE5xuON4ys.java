/*
 * Value-change listener that holds a PumpDetailAdapterBinder, three long arrays, a pump holder, an
 * ArrayAdapter, a CircuitsAdapter, an entity and a boolean, all fixed at construction. Each
 * onValueChanged call passes these, followed by the two new values, to
 * _lambda$bind$8$PumpDetailAdapterBinder on the binder. The arrays are shared by reference, so
 * anything written into them there is still visible on later callbacks.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import android.widget.ArrayAdapter;

import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.view.ParamControllerView;

public final class _$$Lambda$PumpDetailAdapterBinder$HVaakxBNjhd0SGr9fSE5xuON4ys implements ParamControllerView.OnValueChangedListener {
   private final PumpDetailAdapterBinder f$0;
   private final long[] f$1;
   private final long[] f$2;
   private final long[] f$3;
   private final PumpDetailAdapterBinder.PumpHolder f$4;
   private final ArrayAdapter f$5;
   private final PumpDetailAdapterBinder.CircuitsAdapter f$6;
   private final Entity f$7;
   private final boolean f$8;

   public _$$Lambda$PumpDetailAdapterBinder$HVaakxBNjhd0SGr9fSE5xuON4ys(PumpDetailAdapterBinder binder, long[] firstValues, long[] secondValues, long[] thirdValues, PumpDetailAdapterBinder.PumpHolder holder, ArrayAdapter arrayAdapter, PumpDetailAdapterBinder.CircuitsAdapter circuitsAdapter, Entity entity, boolean flag) {
      this.f$0 = binder;
      this.f$1 = firstValues;
      this.f$2 = secondValues;
      this.f$3 = thirdValues;
      this.f$4 = holder;
      this.f$5 = arrayAdapter;
      this.f$6 = circuitsAdapter;
      this.f$7 = entity;
      this.f$8 = flag;
   }

   @Override
   public final void onValueChanged(long firstValue, long secondValue) {
      // The argument order must match the binder method: the stored values come first, then
      // firstValue and secondValue.
      this.f$0._lambda$bind$8$PumpDetailAdapterBinder(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, firstValue, secondValue);
   }
}
