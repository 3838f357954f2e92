/*
 * Builds toasts with a shared look. The plain variants put a custom background drawable and the
 * normal text color on the platform toast view. The error variants build that same styled toast
 * and then override only the text color. The resource-id overloads resolve the string through
 * context.getText and delegate to the CharSequence versions.
 */
package com.garvovex.nextgen.presentation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.nextgen.R;

/**
 * This class creates toast messages that are styled in a consistent manner.
 * 
 */
public class NextGenToast
{

    public static Toast makeText( Context context, int resourceId, int duration )
    {
        return makeText( context, context.getText( resourceId ), duration );
    }

    public static Toast makeText( Context context, CharSequence text, int duration )
    {
        Toast toast = Toast.makeText( context, text, duration );
        View toastView = toast.getView();
        toastView.setBackgroundResource( R.drawable.toast_background );
        // android.R.id.message is the TextView inside the default toast layout; the cast relies on
        // that layout.
        TextView tv = (TextView)toastView.findViewById( android.R.id.message );
        tv.setTextColor( context.getResources().getColor( R.color.toast_text ) );
        return toast;
    }

    public static Toast makeTextError( Context context, int resourceId, int duration )
    {
        return makeTextError( context, context.getText( resourceId ), duration );
    }

    public static Toast makeTextError( Context context, CharSequence text, int duration )
    {
        Toast toast = makeText( context, text, duration );
        TextView tv = (TextView)toast.getView().findViewById( android.R.id.message );
        tv.setTextColor( context.getResources().getColor( R.color.toast_text_error ) );
        return toast;
    }
}
