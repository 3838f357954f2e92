/*
 * Click listener that holds a PumpDetailAdapterBinder, two lists, an Entity array, an entity and a
 * CircuitsAdapter. Each click passes these, plus the clicked view, to
 * _lambda$bind$0$PumpDetailAdapterBinder on the binder. The fields are final, but the lists and
 * the array are shared references, so their contents can change between clicks.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.pumps;

import android.view.View;

import com.garvovex.nextgen.data.model.Entity;

import java.util.List;

public final class _$$Lambda$PumpDetailAdapterBinder$XK2AEjb83S3zVVh9MuPDVAWf3fY implements View.OnClickListener {
   private final PumpDetailAdapterBinder f$0;
   private final List f$1;
   private final List f$2;
   private final Entity[] f$3;
   private final Entity f$4;
   private final PumpDetailAdapterBinder.CircuitsAdapter f$5;

   public _$$Lambda$PumpDetailAdapterBinder$XK2AEjb83S3zVVh9MuPDVAWf3fY(PumpDetailAdapterBinder binder, List firstList, List secondList, Entity[] entities, Entity entity, PumpDetailAdapterBinder.CircuitsAdapter circuitsAdapter) {
      this.f$0 = binder;
      this.f$1 = firstList;
      this.f$2 = secondList;
      this.f$3 = entities;
      this.f$4 = entity;
      this.f$5 = circuitsAdapter;
   }

   @Override
   public final void onClick(View view) {
      this.f$0._lambda$bind$0$PumpDetailAdapterBinder(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, view);
   }
}
