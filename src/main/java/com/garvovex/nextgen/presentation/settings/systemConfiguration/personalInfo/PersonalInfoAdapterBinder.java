/*
 * Fills one settings list row with a system entity's property name and its owner's name, phone and
 * email. createHolder builds a PersonalInfoHolder, which looks up the four text views once. bind
 * hands the entity to the base holder and then writes each view through setParam. setParam reads
 * one param per view and either hides the view or shows it with a label.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.personalInfo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityAdapterBinder;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationHolder;

public class PersonalInfoAdapterBinder implements EntityAdapterBinder {

  private NextGenDB.DatabaseProvider provider;

  public PersonalInfoAdapterBinder(NextGenDB.DatabaseProvider provider) {
    this.provider = provider;
  }

  @Override
  public RecyclerView.ViewHolder createHolder(int viewType, View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
    return new PersonalInfoHolder(itemView, listener);
  }

  @Override
  public void bind(RecyclerView.ViewHolder holder, Entity item) {
    // The cast assumes the adapter only passes holders that this binder's createHolder made.
    PersonalInfoHolder personalInfoHolder = (PersonalInfoHolder)holder;

    personalInfoHolder.bind(item);

    setParam(personalInfoHolder.name, item, "PROPNAME");
    setParam(personalInfoHolder.ownerName, item, "NAME");
    setParam(personalInfoHolder.ownerPhone, item, "PHONE");
    setParam(personalInfoHolder.ownerEmail, item, "EMAIL");

  }

  /**
   * Hides the view when the param is null or empty. Otherwise it adds a label chosen by key, so
   * PHONE with value 123 shows as "Owner Phone: 123", while PROPNAME is shown without a label.
   */
  private void setParam(TextView view, Entity item, String param) {
    String propValue = item.getParamString(param);
    if (TextUtils.isEmpty(propValue)) {
      view.setVisibility(View.GONE);
      return;
    }

    switch (param) {
      case "PROPNAME":
        break;
      case "NAME":
        propValue = "Owner Name: " + propValue;
        break;
      case "PHONE":
        propValue = "Owner Phone: " + propValue;
        break;

      case "EMAIL":
        propValue = "Owner Email: " + propValue;
        break;

      default:
        break;
    }

    view.setText(propValue);
    // Visibility is set back to VISIBLE because a recycled holder may have been hidden by an
    // earlier entity with an empty value.
    view.setVisibility(View.VISIBLE);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.item_personal_info_view;
  }

  static class PersonalInfoHolder extends EntityConfigurationHolder {

    TextView name;
    TextView ownerName;
    TextView ownerPhone;
    TextView ownerEmail;

    PersonalInfoHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
      super(itemView, listener);
      name  = itemView.findViewById(R.id.name);
      ownerName = itemView.findViewById(R.id.owner_name);
      ownerPhone = itemView.findViewById(R.id.owner_phone);
      ownerEmail = itemView.findViewById(R.id.owner_email);
    }

  }
}
