/*
 * Works out the current user's permissions from the local database when an instance is
 * constructed. The user's settings entity is found by the static currentEmailAccount, and it names
 * a security token, UFFFE when that name is absent. That token's SHOMNU parameter gives a string
 * of single-letter codes. Each has...Access method tests that string for one letter.
 * currentEmailAccount must be set before an instance is built, because loadSettings runs only in
 * the constructor.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration.security;

import android.content.Context;

import com.garvovex.nextgen.data.NextGenDB;
import com.garvovex.nextgen.data.model.Entity;

import java.util.List;

public class Security extends NextGenDB {

    public Security(Context context) {
        super(context);
        loadSettings();
    }

    public boolean isLocal() {
        return (currentEmailAccount.length() == 0);
    }
    public String getRolePermissions() {
        return rolePermissions;
    }

    private void loadSettings() {

        // The lookup ignores case; with no match, sec keeps UFFFE and isAdmin stays false.
        Entity settings = getEntityByObjectNameIgnoreCase(currentEmailAccount);
        String sec = "UFFFE";
        if (settings != null) {
            sec = settings.getParamString("security", "UFFFE");
            // Admin only when the account's security value equals UFFFE ignoring case; a missing
            // value defaults to UFFFE and so also counts as admin.
            if (settings.getParamString("security", "UFFFE").equalsIgnoreCase("UFFFE") == true) {
                isAdmin = true;
            }else{
                isAdmin = false;
            }
        }
        List<Entity> tokens = getAllTokens();
        // With no token list, rolePermissions keeps the full admin string.
        if(tokens == null) return; // no tokens stored

        for(Entity token : tokens)
        {
            // Token names are compared case-sensitively, unlike the settings lookup. If several
            // tokens match, the last one wins, and a token without SHOMNU yields the full admin
            // string.
            if(token.getObjectName().equals(sec))
            {
                rolePermissions = token.getParamString("SHOMNU", adminPermissions);
            }
        }
    }

    // returns true if the permission string exists
    private boolean hasPermission(String permission){
        // A plain substring test, so case matters: P (pool temp) and p (pool) are separate rights.
        if (rolePermissions.contains(permission)){
            return true;
        }
        return false;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean hasVacationModeAccess() {
        return hasPermission("v");
    }

    public boolean hasSupportAccess() {
        return hasPermission("o");
    }

    public boolean hasGeneralSettingsAccess() {
        return hasPermission("g");
    }

    public boolean hasAlertsNotificationAccess() {
        return hasPermission("q");
    }

    public boolean hasUserPortalAccess() {
        return  hasPermission("i");
    }

    public boolean hasGroupsAccess() {
        return hasPermission("k");
    }

    public boolean hasRemotesAccess() {
        return hasPermission("w");
    }

    public boolean hasAdvancedSettingsAccess(){
        return hasPermission("a");
    }

    public boolean hasChemistryAccess() { return hasPermission("c");}

    public boolean hasStatusAccess() { return hasPermission("t"); }
    public boolean hasDeleteStatusAccess() { return hasPermission("r"); }

    public boolean hasSchedulesAccess() { return hasPermission("e"); }
    public boolean hasFeaturesAccess() { return hasPermission("f"); }
    public boolean hasLightsAccess() { return hasPermission("l"); }
    public boolean hasPoolAccess() { return hasPermission("p"); }
    public boolean hasPoolHeatSourceAccess() { return hasPermission("h"); }
    public boolean hasPoolTempAccess() { return hasPermission("P"); }
    public boolean hasSpaAccess() { return hasPermission("m"); }
    public boolean hasSpaHeatSourceAccess() { return hasPermission("n"); }
    public boolean hasSpaTempAccess() { return hasPermission("S"); }
    public boolean hasHistoryAccess() { return hasPermission("u"); }
    public boolean hasMultiBodyDrawerAccess() { return hasPermission("b"); }
    public boolean hasServiceModeAccess() { return hasPermission("x"); }
    public boolean hasSystemConfigAccess() { return hasPermission("C"); }

    private boolean isAdmin = false;

    public String getAdminPermissions() {
        return adminPermissions;
    }

    /**
     * Default for rolePermissions and the SHOMNU fallback; e.g. hasVacationModeAccess is true with
     * it because v appears in the string.
     */
    private final String adminPermissions = "vogqkzactefluphmnbxiPS";

    /**
     * Static, so every instance shares it, and it must be assigned before construction to take
     * effect.
     */
    public static String currentEmailAccount = "";
    /**
     * Stays at the admin string until loadSettings finds a matching token.
     */
    private String rolePermissions = adminPermissions;

    public int getTotalPossiblePermissions() {
        return 21;
    }
}
