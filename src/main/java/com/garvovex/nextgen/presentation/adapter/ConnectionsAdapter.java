/*
 * Feeds an expandable list with exactly two groups: local systems at index 0 and remote systems at
 * index 1. Remote rows come from Installation arrays. Local rows come from LocalConnection
 * entries, which are mirrored into a parallel Installation list by name for display. Each child
 * row is drawn by a phone or tablet InstallationView that is cached in the row's tag. Headers show
 * a title and the group's count. addRemote, addLocal and clearLocalList do not notify observers,
 * so callers must call notifyDataSetChanged after using them; addRemoteList and clearRemoteList do
 * notify.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.data.PreferenceSettings;
import com.garvovex.nextgen.application.model.Installation;
import com.garvovex.nextgen.application.model.LocalConnection;
import com.garvovex.nextgen.presentation.connections.DeleteConnectionListener;
import com.garvovex.nextgen.presentation.view.InstallationPhoneView;
import com.garvovex.nextgen.presentation.view.InstallationTabletView;
import com.garvovex.nextgen.presentation.view.InstallationView;
import com.garvovex.nextgen.util.Utilities;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import timber.log.Timber;

/**
 * Adapter class that implements BaseExpandableListAdapter to handle the expandable connection list.
 * 
 */
public class ConnectionsAdapter
    extends BaseExpandableListAdapter
{

    /**
     * Group index for local systems; getChild, getChildrenCount, getGroup and getGroupView treat
     * any other index as the remote group.
     */
    public static final int LOCAL_CONNECTION = 0;
    public static final int REMOTE_CONNECTION = 1;
    private static final int CONNECTION_LIST_COUNT = 2;
    public static final String REMOTE_TITLE = "Remote Systems";
    public static final String LOCAL_TITLE = "Local Systems";
    public static final String REMOTE_TITLE_DISCONNECTED = "Remote Systems (Not logged in)";

    private final Context context;
    private final Drawable connectedOrb;
    private final Drawable disconnectedOrb;
    private final LayoutInflater layoutInflater;
    private List<Installation> remoteConnections;
    private List<Installation> localConnections;
    /**
     * Holds the full LocalConnection entries, while localConnections mirrors them as name-only
     * Installation rows for display. addLocal keeps the two lists in step, and getLocalConnection
     * links a row back to its entry by name.
     */
    private List<LocalConnection> localConnectionData;
    private DeleteConnectionListener deleteConnectionListener;

    public List<LocalConnection> getLocalConnectionData()
    {
        return localConnectionData;
    }

    public List<Installation> getRemoteConnectionData()
    {
        return remoteConnections;
    }

    /**
     * All three lists are created here, so none of them is null after construction.
     */
    public ConnectionsAdapter( Context context, DeleteConnectionListener listener )
    {
        this.context = context;
        layoutInflater = LayoutInflater.from( context );
        connectedOrb = context.getResources().getDrawable( R.drawable.connection_connected );
        disconnectedOrb = context.getResources().getDrawable( R.drawable.connection_disconnected );
        remoteConnections = new ArrayList<Installation>();
        localConnections = new ArrayList<Installation>();
        localConnectionData = new ArrayList<LocalConnection>();
        deleteConnectionListener = listener;
    }

    /**
     * A null array adds nothing but still notifies; each entry goes through addRemote, so one
     * notification covers the whole batch.
     */
    public void addRemoteList( Installation[] installations )
    {
        if ( installations != null )
            for ( Installation installation : installations )
            {
                addRemote( installation );
            }
        notifyDataSetChanged();
    }

    public void clearRemoteList()
    {

        // Exceptions from clearing or notifying are logged rather than thrown.
        try {
            remoteConnections.clear();
            notifyDataSetChanged();
        }
        catch (Exception e){
            Timber.e(e.getMessage());
        }
    }

    /**
     * Replaces an equal installation in place or appends it, without notifying observers.
     */
    public void addRemote( Installation installation )
    {
        int pos = remoteConnections.indexOf( installation );
        if ( -1 == pos )
            remoteConnections.add( installation );
        else
            remoteConnections.set( pos, installation );
    }

    /**
     * Updates both local lists. The LocalConnection is matched by equals. The display Installation
     * is built from its name, an empty string and true. Whether an entry with a repeated name
     * replaces the existing row depends on Installation.equals. Observers are not notified here.
     */
    public void addLocal( LocalConnection ipAddress )
    {
        int pos = localConnectionData.indexOf( ipAddress );
        if ( -1 == pos )
            localConnectionData.add( ipAddress );
        else localConnectionData.set( pos, ipAddress );

        Installation localInstallation = new Installation( ipAddress.getName(), "", true );
        pos = localConnections.indexOf( localInstallation );
        if ( -1 == pos )
            localConnections.add( localInstallation );
        else localConnections.set( pos, localInstallation );

    }

    /**
     * The first entry whose name equals the installation's name wins. Returns null when nothing
     * matches, or when the list changes during the loop, which ends the scan early.
     */
    public LocalConnection getLocalConnection( Installation installation )
    {
        // returns local host connection that matches input "installation"
        try
        {

            for ( LocalConnection item : localConnectionData )
            {
                if ( item.getName().equals( installation.getName() ) )
                {
                    return item;
                }
            }
        }
        catch ( ConcurrentModificationException cme )
        {
            Timber.d( "Concurrent Modification exception thrown here sometimes.. cannot do much.  just catching to prevent crashes." );
        }

        return null;
    }

    /**
     * Empties both local lists without notifying observers.
     */
    public void clearLocalList()
    {
        localConnections.clear();
        localConnectionData.clear();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public Installation getChild( int groupPosition, int childPosition )
    {
        if ( groupPosition == LOCAL_CONNECTION )
            return localConnections.get( childPosition );
        else return remoteConnections.get( childPosition );
    }

    @Override
    public long getChildId( int groupPosition, int childPosition )
    {
        return childPosition;
    }

    @Override
    public View getChildView( final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                              ViewGroup parent )
    {
        boolean isLocal = true;
        Installation installation = null;
        LocalConnection localConnection = null;

        // The size checks keep get() from throwing. A local position past the end of the local
        // list is checked against the remote list instead, and if neither fits, installation stays
        // null and is passed on to UpdateView. Remote rows get an empty placeholder
        // LocalConnection rather than null.
        if ( groupPosition == LOCAL_CONNECTION && localConnections.size() > childPosition )
        {
            isLocal = true;
            installation = localConnections.get( childPosition );
            localConnection = getLocalConnection( installation );
        }
        else if ( remoteConnections.size() > childPosition )
        {
            isLocal = false;
            localConnection = new LocalConnection( "", "", 0 );
            installation = remoteConnections.get( childPosition );
        }


        InstallationView installationView;
        // On creation, Utilities.isTablet picks the tablet or phone view, and only the tablet view
        // receives the delete listener. The view object is kept in the tag and reused for recycled
        // rows.
        if ( convertView == null )
        {
            if(Utilities.isTablet(context)){
                installationView = new InstallationTabletView(context, deleteConnectionListener);
            } else {
                installationView = new InstallationPhoneView(context);
            }
            convertView = installationView.CreateView( layoutInflater, parent );
            convertView.setTag( installationView );
        }
        else
        {
            installationView = (InstallationView)convertView.getTag();
        }

        installationView.UpdateView( installation, groupPosition, localConnection, isLocal );

        return convertView;
    }

    @Override
    public int getChildrenCount( int groupPosition )
    {
        if ( groupPosition == LOCAL_CONNECTION )
            return localConnections.size();

        return remoteConnections.size();
    }

    @Override
    public long getCombinedChildId( long groupId, long childId )
    {
        // Remote ids are offset by the local count so the two groups never share an id; with 3
        // local rows, remote child 2 gets combined id 5 while local child 2 keeps 2.
        if ( 0 == groupId )
            return childId;
        return localConnections.size() + childId;
    }

    @Override
    public long getCombinedGroupId( long groupId )
    {
        return groupId;
    }

    /**
     * Returns the backing list itself as the group object.
     */
    @Override
    public Object getGroup( int groupPosition )
    {
        if ( groupPosition == LOCAL_CONNECTION )
            return localConnections;
        else
            return remoteConnections;
    }

    @Override
    public int getGroupCount()
    {
        // There are always two groups, even when a list is empty, so both headers are shown.
        return CONNECTION_LIST_COUNT;
    }

    @Override
    public long getGroupId( int groupPosition )
    {
        return groupPosition;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        if ( convertView == null )
        {
            convertView = layoutInflater.inflate( R.layout.row_connections_header, parent, false );
            holder = new ViewHolder();

            holder.label = (TextView)convertView.findViewById( R.id.label );
            holder.count = (TextView)convertView.findViewById( R.id.count );

            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }


        if ( groupPosition == LOCAL_CONNECTION )
        {
            holder.label.setText( LOCAL_TITLE );
            holder.count.setText( Integer.toString( localConnections.size() ) );
            holder.label.setTextColor( context.getResources().getColor( R.color.white ) );
            convertView.setBackgroundColor( context.getResources().getColor( R.color.connection_local ) );
        }
        else
        {
            // The title reflects PreferenceSettings' logged-in status at bind time, so it changes
            // only when the group views are redrawn.
            holder.label.setText( PreferenceSettings.getInstance( context ).getLoggedInStatus() ? REMOTE_TITLE : REMOTE_TITLE_DISCONNECTED );
            holder.count.setText( Integer.toString( remoteConnections.size() ) );
            holder.label.setTextColor( context.getResources().getColor( R.color.white ) );
            convertView.setBackgroundColor( context.getResources().getColor( R.color.connection_remote ) );
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // Child ids are positions that shift when the lists change, so the ids are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition )
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        // Reports non-empty even when both groups have no children, since the two header rows
        // always exist.
        return false;
    }

    @Override
    public void onGroupCollapsed( int groupPosition )
    {
        // no op

    }

    @Override
    public void onGroupExpanded( int groupPosition )
    {
        // no op

    }

    /**
     * Observers are stored by the base adapter, so notifyDataSetChanged calls on this adapter
     * reach every registered observer.
     */
    @Override
    public void registerDataSetObserver( DataSetObserver observer )
    {
        super.registerDataSetObserver( observer );

    }

    @Override
    public void unregisterDataSetObserver( DataSetObserver observer )
    {
        super.unregisterDataSetObserver( observer );

    }

    private static class ViewHolder
    {
        public TextView count;
        public TextView label;
    }

}
