/*
 * Shows a message in a dialog titled Attention. When the close button is pressed, it sets SHOMNU
 * to OFF on the entity named by the objName argument and then dismisses. newInstance stores the
 * message and the object name in the argument bundle, and onCreateView reads both back, so the
 * keys in the two methods must match.
 */
package com.garvovex.nextgen.presentation.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.util.DUtils;

/**
 * ShowNotificationDialogFragment is dialog box to show the notifications from the system
 */
public class ShowNotificationDialogFragment extends DialogFragment {

    private Button button_dialog_notification_close;
    private TextView textView_dialog_notification_message;



    /**
     * @param notification_title a title is desired
     * @return A new instance of fragment ShowNotificationDialogFragment.
     */
    public static ShowNotificationDialogFragment newInstance(String notification_title, String objnam) {
        ShowNotificationDialogFragment fragment = new ShowNotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString("objName", objnam);
        args.putString("notification_title", notification_title);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowNotificationDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_show_notifications, container);
        // Color 0 is fully transparent, so the default dialog window background is not drawn
        // behind the inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        String objName = getArguments().getString("objName");
        String notificationTitle = getArguments().getString("notification_title");


        button_dialog_notification_close = (Button)v.findViewById(R.id.button_dialog_notification_close);
        textView_dialog_notification_message = (TextView)v.findViewById(R.id.textView_dialog_notification_message);

        //set the title
        getDialog().setTitle("Attention");

        //set the message text
        textView_dialog_notification_message.setText(notificationTitle);

        //set button click events
        button_dialog_notification_close.setOnClickListener(view -> {
            //notify server
            notify_server(objName);

            //dismiss the fragment
            getDialog().dismiss();
        });



        return v;

    }

    /**
     * A fresh entity holds only the name, so the helper changes just SHOMNU and nothing else on
     * that object.
     */
    private void notify_server(String objName){
        Entity pump = new Entity(objName);
        DUtils.setParamOnEntityHelper(getActivity(), pump, "SHOMNU", "OFF");
    }


    @Override
    public void onResume(){
        super.onResume();

        // This is set once the dialog exists. With it false, a touch outside the window no longer
        // cancels the dialog, so that path does not skip the SHOMNU update.
        getDialog().setCanceledOnTouchOutside(false);
    }


}
