package com.garvovex.nextgen.presentation.tabs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvovex.nextgen.AppTestBase;
import com.garvovex.nextgen.presentation.adapter.EntityBucket;
import com.garvovex.nextgen.presentation.adapter.EntityBucketType;
import com.garvovex.nextgen.presentation.home.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/** Helpers of the tab screen tests: the way from the dashboard to a tab, views, the controller's params. */
public abstract class TabsTestBase extends AppTestBase {

    /** Connects from the launcher and taps the dashboard row of the given bucket: the tab screen. */
    protected TabActivity openTab(EntityBucketType type) throws Exception {
        HomeActivity home = connectLocal();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((EntityBucket) list.getAdapter().getItem(i)).getEntityBucketType() == type) pos = i;
        }
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        assertTrue(Device.runUntil(() -> Device.top() instanceof TabActivity, 5000));
        return (TabActivity) Device.top();
    }

    /** A param of an object as the controller stand-in holds it now. */
    protected static String param(String objnam, String key) {
        String[] reply = new String[1];
        Hosts.getControllerServer().getController().handle("{\"command\":\"GETPARAMLIST\",\"messageID\":\"test\",\"objectList\":[{\"objnam\":\""
                + objnam + "\",\"keys\":[\"" + key + "\"]}]}", text -> reply[0] = text);
        JsonObject params = JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonArray("objectList")
                .get(0).getAsJsonObject().getAsJsonObject("params");
        JsonElement value = params.get(key);
        return value == null ? null : value.getAsString();
    }

    /** Runs the app until the controller stand-in holds that value. */
    protected static boolean controllerSets(String objnam, String key, String value) {
        return Device.runUntil(() -> value.equals(param(objnam, key)), 10000);
    }

    /** The first view of the given type on the visible screen. */
    protected static <T extends View> T find(Class<T> type) {
        return find(Device.top().getWindow().getDecorView(), type);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The child of the list whose views show the given text (a row), or null. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
