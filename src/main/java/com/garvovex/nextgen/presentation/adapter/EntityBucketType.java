package com.garvovex.nextgen.presentation.adapter;

/**
 * Kind of a group of controller objects: the dashboard rows and tabs (BODY to HISTORY) and the
 * system configuration tabs (PERSONAL_INFO to REMOTES).
 */
public enum EntityBucketType {
    BODY,
    FEATURES,
    LIGHTS,
    CHEMISTRY,
    PUMPS,
    SCHEDULES,
    HISTORY,
    PERSONAL_INFO,
    LOCATION,
    NOTIFICATIONS,
    ADVANCED_SETTINGS,
    SECURITY,
    CIRCUITS,
    CIRCUITS_FEATURES,
    CIRCUIT_GROUP,
    VALVES,
    HEATERS,
    HEATER_GROUPS,
    COVERS,
    REMOTES;

    public static boolean isBody(EntityBucketType type) {
        return BODY.equals(type);
    }

    public static boolean isFeature(EntityBucketType type) {
        return FEATURES.equals(type);
    }

    public static boolean isLight(EntityBucketType type) {
        return LIGHTS.equals(type);
    }

    public static boolean isChemistry(EntityBucketType type) {
        return CHEMISTRY.equals(type);
    }

    public static boolean isPumps(EntityBucketType type) {
        return PUMPS.equals(type);
    }

    public static boolean isSchedules(EntityBucketType type) {
        return SCHEDULES.equals(type);
    }

    public static boolean isHistory(EntityBucketType type) {
        return HISTORY.equals(type);
    }
}
