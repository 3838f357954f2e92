package com.garvovex.nextgen.presentation.history.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The samples behind the history graphs, one list per line or bar series.
 */
public class GraphData {
    public List<EntityTemp> poolTemp = new ArrayList<>();
    public List<EntityTemp> spaTemp = new ArrayList<>();
    public List<EntityTemp> poolSideTemp = new ArrayList<>();
    public List<EntityTemp> solarTemp = new ArrayList<>();

    public List<EntityUsage> poolUsage = new ArrayList<>();
    public List<EntityUsage> spaUsage = new ArrayList<>();
    public List<EntityUsage> solarUsage = new ArrayList<>();
    public List<EntityUsage> heaterUsage = new ArrayList<>();
    public List<EntityUsage> lightUsage = new ArrayList<>();

    public List<ChemLevel> phLevel = new ArrayList<>();
    public List<ChemLevel> oRPLevel = new ArrayList<>();

    public List<ChemFeed> phFeed = new ArrayList<>();
    public List<ChemFeed> orpFeed = new ArrayList<>();
}
