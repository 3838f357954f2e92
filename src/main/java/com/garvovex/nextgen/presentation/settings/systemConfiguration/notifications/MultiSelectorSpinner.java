package com.garvovex.nextgen.presentation.settings.systemConfiguration.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A spinner that picks several items at once. The closed spinner shows the default text and how
 * many items are chosen; a tap opens a dialog of check boxes. Item 0 is the "All ..." entry:
 * checking or unchecking it sets every item, and it is checked exactly when all the others are.
 * The listener hears the whole selection once the dialog closes.
 */
public class MultiSelectorSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnDismissListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private ArrayAdapter<String> items;
    private boolean[] selected = new boolean[0];
    private String defaultText = "";
    private MultiSpinnerListener listener;
    private boolean changed;

    public MultiSelectorSpinner(Context context) {
        super(context);
    }

    public MultiSelectorSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the items to choose from, all of them chosen or none, and who hears the choice.
     */
    public void setAdapter(ArrayAdapter<String> items, boolean allSelected, MultiSpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        selected = new boolean[items.getCount()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = allSelected;
        }
        updateText();
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        updateText();
    }

    public boolean[] getSelected() {
        return selected.clone();
    }

    /**
     * Shows the given selection without telling the listener. A shorter array leaves the rest
     * unchosen.
     */
    public void setSelected(boolean[] selection) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selection != null && i < selection.length && selection[i];
        }
        updateText();
    }

    @Override
    public boolean performClick() {
        if (items == null || selected.length == 0) {
            return super.performClick();
        }
        String[] labels = new String[items.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.getItem(i);
        }
        changed = false;
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(defaultText)
                .setMultiChoiceItems(labels, selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        ListView list = ((AlertDialog) dialog).getListView();
        selected[which] = isChecked;
        if (which == 0) {
            for (int i = 1; i < selected.length; i++) {
                selected[i] = isChecked;
                list.setItemChecked(i, isChecked);
            }
        } else {
            boolean all = true;
            for (int i = 1; i < selected.length; i++) {
                all &= selected[i];
            }
            selected[0] = all;
            list.setItemChecked(0, all);
        }
        changed = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        updateText();
        if (changed && listener != null) {
            listener.onItemsSelected(getSelected());
        }
        changed = false;
    }

    private void updateText() {
        int count = 0;
        for (int i = 1; i < selected.length; i++) {
            if (selected[i]) {
                count++;
            }
        }
        String text = defaultText;
        if (selected.length > 1) {
            text += " (" + count + "/" + (selected.length - 1) + ")";
        }
        super.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }
}
