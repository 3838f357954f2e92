package com.garvovex.nextgen.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.garvovex.nextgen.R;
import com.garvovex.nextgen.application.NextGenApplication;
import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;
import com.garvovex.nextgen.presentation.settings.EntityConfigurationAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import stubs.hosts.Device;

/** The list tabs of a system configuration section (circuits, bodies, chemistry, ...): their rows by name. */
public abstract class ConfigurationListTestBase extends GeneralSettingsTestBase {

    /** Opens the section, selects the tab of that title and returns its list once it shows rows. */
    protected RecyclerView openTab(String section, String tab) throws Exception {
        SystemConfigurationTabActivity screen = openSection(section);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tab.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        Device.run(200);
        RecyclerView list = list(tab);
        awaitQuietDB();
        return list;
    }

    /**
     * Runs the app until its DB has been quiet for a second (the screens' first requests are
     * answered): a DB change rebinds the rows from the DB, which drops an edit still waiting for
     * its save.
     */
    private void awaitQuietDB() {
        java.util.concurrent.atomic.AtomicLong changed = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis());
        android.database.DataSetObserver observer = new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changed.set(System.currentTimeMillis());
            }
        };
        NextGenDB db = ((NextGenApplication) app).getDB();
        db.registerObserver(observer);
        Device.runUntil(() -> System.currentTimeMillis() - changed.get() > 1000, 10000);
        db.unregisterObserver(observer);
    }

    /** The list of the tab shown now (the pager keeps every tab's list alive). */
    protected static RecyclerView list(String tab) {
        SystemConfigurationTabActivity screen = (SystemConfigurationTabActivity) Device.top();
        android.support.v4.view.ViewPager pager = screen.findViewById(R.id.container);
        RecyclerView[] found = new RecyclerView[1];
        assertTrue(tab, Device.runUntil(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                View view = fragment.getView();
                if (view != null && fragment instanceof BaseConfigurationFragment && tab.contentEquals(
                        pager.getAdapter().getPageTitle(pager.getCurrentItem())) && fragment.getUserVisibleHint()) {
                    found[0] = view.findViewById(R.id.list);
                }
            }
            return found[0] != null && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() > 0;
        }, 10000));
        return found[0];
    }

    /** What the rows show, as the given function reads each entity the list holds, top to bottom. */
    protected static List<String> rows(RecyclerView list, Function<Entity, String> text) {
        List<String> texts = new ArrayList<>();
        for (Entity entity : ((EntityConfigurationAdapter) list.getAdapter()).getEntities()) {
            texts.add(text.apply(entity));
        }
        return texts;
    }

    /** The row of the list whose entity has this object name, scrolled into view. */
    protected static View row(RecyclerView list, String objnam) {
        assertTrue(objnam, Device.runUntil(() -> rows(list, Entity::getObjectName).contains(objnam), 10000));
        int position = rows(list, Entity::getObjectName).indexOf(objnam);
        list.scrollToPosition(position);
        Device.run(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue(objnam + " shown", holder != null);
        return holder.itemView;
    }

    /** A tap on a stepper's button (its buttons act on touch). */
    protected static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Device.run(50);
    }

    /** Lets the screen's debounced save run and waits until the controller stand-in holds the value. */
    protected static boolean saved(String objnam, String key, String value) {
        Device.pass(3000);
        return controllerSets(objnam, key, value);
    }
}
