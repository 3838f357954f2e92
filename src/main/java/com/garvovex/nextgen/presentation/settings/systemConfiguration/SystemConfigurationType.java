/*
 * Names the configuration sections. Each title is the exact string
 * SystemConfigurationTabActivity.setupBuckets switches on, so a title changed here must be changed
 * there as well.
 */
package com.garvovex.nextgen.presentation.settings.systemConfiguration;

public enum SystemConfigurationType {
    GENERAL_SETTINGS("General Settings"),
    CIRCUITS("Circuits"),
    BODIES("Bodies"),
    CHEMISTRY("Chemistry control"),
    OTHER_EQUIPMENT("Other equipment"),
    PUMPS("Pumps"),
    REMOTES("Remotes");

    private String title;

    SystemConfigurationType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
