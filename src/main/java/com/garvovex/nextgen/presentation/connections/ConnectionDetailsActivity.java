/*
 * Hosts ConnectionDetailsFragment as the full content view. The fragment is added only on first
 * creation, because after recreation the fragment manager restores it.
 */
package com.garvovex.nextgen.presentation.connections;

import android.os.Bundle;
import android.view.Menu;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.presentation.NextGenActivity;

public class ConnectionDetailsActivity extends NextGenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connections);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConnectionDetailsFragment()).addToBackStack(null)
                    .commit();
        }

    }

    public void SetTitle(String Name){
        getActionBar().setTitle(Name);
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity instead of popping the fragment back stack.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu.
        return true;
    }
}
