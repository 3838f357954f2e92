/*
 * Feeds a ViewPager one TabFragment per EntityBucket, creating each fragment from the bucket at
 * its position and naming each tab from that bucket's type.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvovex.nextgen.presentation.tabs.TabFragment;

import java.util.ArrayList;

/**
 * Fragments set, one for each tab.
 */
public class TabAdapter extends FragmentStatePagerAdapter {

  /**
   * Held by reference; the count, the fragments and the titles all index into this list, so tab
   * order follows bucket order.
   */
  private ArrayList<EntityBucket> allBuckets;

  public TabAdapter(FragmentManager fm, final ArrayList<EntityBucket> allBuckets) {
    super(fm);
    this.allBuckets = allBuckets;
  }

  @Override
  public Fragment getItem(int position) {
    EntityBucket bucket = allBuckets.get(position);
    return TabFragment.newInstance(bucket);
  }

  @Override
  public int getCount() {
    return allBuckets.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    EntityBucket bucket = allBuckets.get(position);
    switch (bucket.getEntityBucketType()) {
      case BODY:
        return "Pool(s)";
      case FEATURES:
        return "Features";
      case LIGHTS:
        return "Lights";
      case PUMPS:
        return "Pumps";
      case CHEMISTRY:
        return "Chemistry";
      case HISTORY:
        return "History";
      // A bucket type with no case here leaves its tab without a title.
      default:
        return null;
    }
  }
}
