/*
 * ArrayAdapter over BodyOfWater items that keeps its own reference to the list handed to the
 * superclass, so counts, lookups and addUnique all act on that one caller-owned list.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garvovex.nextgen.application.model.BodyOfWater;

import java.util.ArrayList;

public class ChemistryListAdapter
    extends ArrayAdapter<BodyOfWater>
{

    private Context context;
    private ArrayList<BodyOfWater> bodiesOfwater;

    public ChemistryListAdapter( Context context, int resource, ArrayList<BodyOfWater> bodiesOfwater )
    {
        super( context, resource, bodiesOfwater );
        this.context = context;
        this.bodiesOfwater = bodiesOfwater;
    }

    @Override
    public int getCount()
    {
        return bodiesOfwater.size();
    }

    @Override
    public BodyOfWater getItem( int position )
    {
        return bodiesOfwater.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    /**
     * Replaces the entry equal to bodyOfWater (by equals) in place, or appends it if there is
     * none, then notifies listeners; e.g. adding an item equal to one in a 3-item list keeps the
     * size at 3.
     */
    public void addUnique( BodyOfWater bodyOfWater )
    {
        int pos = bodiesOfwater.indexOf( bodyOfWater );
        if ( pos == -1 )
        {
            bodiesOfwater.add( bodyOfWater );
        }
        else
        {
            bodiesOfwater.set( pos, bodyOfWater );
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; changes made to it show up in the adapter after
     * notifyDataSetChanged.
     */
    public ArrayList<BodyOfWater> getAll()
    {
        return bodiesOfwater;
    }

}
