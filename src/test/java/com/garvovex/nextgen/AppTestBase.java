package com.garvovex.nextgen;

import android.app.Application;
import android.content.Context;

import com.garvovex.nextgen.application.bus.BusProvider;
import com.garvovex.nextgen.application.data.PreferenceSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hosts.Device;
import stubs.hosts.Hosts;

/**
 * Runs the app as it is started on a device: the controller and remote-server stand-ins on free
 * ports of this machine, the app's base-URL setting pointed at the server stand-in, and the
 * Device host delivering started activities and services.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected int controllerPort;
    protected int serverPort;

    @Before
    public void startHosts() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Hosts.start(0, 0);
        controllerPort = Hosts.getControllerServer().getPort();
        serverPort = Hosts.getRemoteServer().getPort();
        PreferenceSettings.getInstance(app).saveBaseUrl("http://127.0.0.1:" + serverPort + "/");
    }

    @After
    public void stopHosts() throws Exception {
        Device.shutdown();
        Hosts.stop();
        // The buses are static, while each test has a new Application.
        BusProvider.getInstance().unregister(app);
    }

    /** Marks the terms as accepted, as the terms screen stores it. */
    protected void acceptTerms() {
        app.getSharedPreferences("EULA", Context.MODE_PRIVATE).edit().putBoolean("eula_accepted", true).commit();
    }
}
