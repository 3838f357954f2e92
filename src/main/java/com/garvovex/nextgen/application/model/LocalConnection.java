/*
 * Builds a connection record from a discovered network service. The service name is decoded into a
 * display name and a numeric id, and the host address and port are kept as given. build reads
 * these values from an NsdServiceInfo. Equality and hashing use the decoded name only, and the
 * admin PIN is set separately.
 */
package com.garvovex.nextgen.application.model;

import android.net.nsd.NsdServiceInfo;

import java.io.Serializable;

import timber.log.Timber;

public class LocalConnection implements Serializable {
    private int id;

    private String name, host;

    private int port;
    private String localModeAdminPin;

    public LocalConnection(String rawName, String host, int port) {
        // the service name carries "-i<id>-n<name>" after the "Garvovex" prefix, with \032 for spaces

        try {
            // The doubled-backslash form is replaced first; otherwise the single form would match
            // inside it and leave a stray backslash.
            String name = rawName != null ? rawName.replace("\\\\032", " ").replace("\\032", " ") : null;

            // Names without the prefix leave name null and id 0.
            if (name != null && name.contains("Garvovex")) {
                int idPointer = 0;
                int namePointer = -1;
                // Skips 7 characters, the length of "Garvovex".
                int pointer = 7;
                String subName = name.substring(pointer).trim();
                // idPointer marks "-n" and namePointer marks "-i". E.g. "Garvovex -i12-nHome" trims
                // to "-i12-nHome", giving name "Home" and id 12.
                idPointer = subName.indexOf("-n");
                // If the text after the prefix holds "-i12-nPool", the "-n" index yields name
                // "Pool", and the span from the "-i" index plus 2 up to "-n" yields id 12.
                namePointer = subName.indexOf("-i");
                if (idPointer >= 0) {
                    this.name = subName.substring(idPointer + 2);
                }
                if (namePointer >= 0) {
                    name = subName.substring(namePointer + 2, idPointer);
                    // An empty or non-numeric id falls back to 0.
                    if (name.length() > 0) {
                        try {
                            this.id = Integer.parseInt(name);
                        }
                        catch (NumberFormatException nfe) {
                            this.id = 0;
                        }
                    }
                    else {
                        this.id = 0;
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception from the index arithmetic, such as "-n" missing or placed before "-i",
            // lands here. name keeps any value it was already given, and host and port are still
            // set below.
            Timber.d("Error processing name: " + rawName);
        }

        this.host = host;
        this.port = port;
    }

    public static LocalConnection build(NsdServiceInfo service) {
        String name = service.getServiceName();
        // An unresolved service has no host, so an empty string is used instead.
        String host = service.getHost() != null ?
                service.getHost().getHostAddress() : "";
        int port = service.getPort();

        LocalConnection conn = new LocalConnection(name, host, port);

        return conn;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) { this.host = host; }

    public int getPort() {
        return port;
    }

    public int getId() { return id; }

    public String getLocalModeAdminPin() {
        return localModeAdminPin;
    }

    public void setLocalModeAdminPin(String localModeAdminPin) {
        this.localModeAdminPin = localModeAdminPin;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalConnection that = (LocalConnection) o;

        // Only name is compared, so two connections whose names were never decoded are equal
        // regardless of host or port.
        return getName() != null ? getName().equals(that.getName()) : that.getName() == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
