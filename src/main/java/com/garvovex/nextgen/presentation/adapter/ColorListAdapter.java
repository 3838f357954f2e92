/*
 * Renders light modes as rows with a name and an icon, and marks the mode that the fragment's
 * chosen light currently uses. getView inflates or recycles a row and stores that row's views in
 * the shared holder field. setLightBackground then paints the icon through that holder, so the
 * private helpers must only run after getView has set holder for the row being drawn. Six mode
 * flags map to fixed drawables, and any other flag falls back to a solid color from the mode's
 * LightBackgroundColor. refresh swaps in a new set of modes.
 */
package com.garvovex.nextgen.presentation.adapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.model.LightBackgroundColor;
import com.garvovex.nextgen.application.model.LightMode;
import com.garvovex.nextgen.presentation.tabs.LightColorListFragment;
import com.garvovex.nextgen.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ColorListAdapter
    extends ArrayAdapter<LightMode>
{

    private static class ViewHolder
    {
        public TextView label;
        public ImageView icon;
        public RelativeLayout lightMode;
    }

    private final Context context;
    private LightColorListFragment fragment;
    private ArrayList<LightMode> lightModes;
    private final LayoutInflater layoutInflater;
    /**
     * Holder of the row currently being bound; it is reassigned on each getView call and read by
     * the private background helpers.
     */
    private ViewHolder holder;

    /**
     * Resource id 0 is passed because getView inflates row_light_mode itself instead of using
     * ArrayAdapter's default view.
     */
    public ColorListAdapter( Context context, ArrayList objects, LightColorListFragment fragment )
    {
        super( context, 0, objects );
        this.lightModes = objects;
        this.fragment = fragment;
        this.context = context;
        layoutInflater = LayoutInflater.from( context );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        LightMode lm = getItem( position );
        // New rows look up their views once and cache them in the tag; recycled rows reuse the
        // cached holder.
        if ( convertView == null )
        {
            convertView = layoutInflater.inflate( R.layout.row_light_mode, parent, false );
            holder = new ViewHolder();
            holder.label = (TextView)convertView.findViewById( R.id.light_mode_label );
            holder.lightMode = (RelativeLayout) convertView.findViewById(R.id.light_mode);
            holder.icon = (ImageView)convertView.findViewById( R.id.icon );
            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.label.setText( lm.getName() );
        // The row container also carries the holder, so code that has only that view can reach its
        // label and icon.
        holder.lightMode.setTag(holder);

        // Show the icon for the mode the chosen light is using.
        if(fragment.getChosenLight().getParamString( "USE" ).equals( lm.getCode() ))
        {
            holder.icon.setVisibility( View.VISIBLE );
        }
        else
        {
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned across
            // rows.
            holder.icon.setVisibility( View.INVISIBLE );
        }

        setLightBackground(lm);

        return convertView;
    }

    /**
     * bg stays 0 when the flag matches none of the six cases; e.g. flag "x" falls through, and the
     * icon gets the first color of the mode's LightBackgroundColor instead of a drawable.
     */
    private void setLightBackground(LightMode lm){

        holder.label.setText( lm.getName() );
        String flag = lm.getFlag();
        int bg=0;
        switch(flag) {
            case "y":
                bg = 1;
                holder.icon.setBackgroundResource(R.drawable.partymode);
                break;
            case "M":
                bg = 1;
                holder.icon.setBackgroundResource(R.drawable.romancemode);
                break;
            case "b":
                bg = 1;
                holder.icon.setBackgroundResource(R.drawable.caribbeanmode);
                break;
            case "o":
                bg = 1;
                holder.icon.setBackgroundResource(R.drawable.royalmode);
                break;
            case "a":
                bg = 1;
                holder.icon.setBackgroundResource(R.drawable.americanmode);
                break;
            case "S":
                bg = 1;
                holder.icon.setBackgroundResource(R.drawable.californiasunsetmode);
                break;
        }

        if(bg == 0) {
            //set the background color for else cases
            int color = lm.getBackgroundColor().getColors()[0];
            holder.icon.setBackgroundColor(color);
        }

    }

    /**
     * A single-color background gets a GradientDrawable with a 1 dp border in the border color.
     * Otherwise a diagonal LinearGradient runs from top-left to bottom-right using the colors and
     * their positions; the shader factory rebuilds it whenever the drawable resizes, so it spans
     * the actual row. Label text and icon tint both use the text color.
     */
    private void setLightModeBackground( LightMode lm )
    {
        // Set background to the corresponding LightBackgroundColor
        final LightBackgroundColor backgroundColor = lm.getBackgroundColor();

        // Single color
        if ( backgroundColor.getColors().length == 1 )
        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor( backgroundColor.getColors()[0] );
            drawable.setStroke(Utilities.getDIPvalue(getContext(),1), backgroundColor.getBorderColor());
            holder.lightMode.setBackground( drawable );
        }
        // Gradient
        else
        {
            // Define gradient
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory()
            {
                @Override
                public Shader resize( int width, int height )
                {
                    return new LinearGradient( 0, 0, width, height, backgroundColor.getColors(), backgroundColor
                        .getColorPositions(), Shader.TileMode.CLAMP );
                }
            };
            // Apply gradient
            PaintDrawable paintDrawable = new PaintDrawable();
            paintDrawable.setShape( new RectShape() );
            paintDrawable.setShaderFactory( shaderFactory );
            holder.lightMode.setBackground( paintDrawable );
        }

        // Set text color
        holder.label.setTextColor( backgroundColor.getTexColor() );

        // Set icon tint
        holder.icon.setColorFilter( backgroundColor.getTexColor(), PorterDuff.Mode.SRC_ATOP );
    }

    /**
     * The modes are copied in with addAll, so later changes to the passed list are not seen until
     * refresh is called again.
     */
    public void refresh(List<LightMode> modes)
    {
        clear();
        addAll( modes );
        notifyDataSetChanged();
    }

    /**
     * Unlike refresh, this makes no explicit notifyDataSetChanged call and relies on
     * ArrayAdapter.clear notifying on its own while notify-on-change is enabled.
     */
    public void clearList()
    {
        clear();
    }

}
