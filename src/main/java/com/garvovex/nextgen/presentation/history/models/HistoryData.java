package com.garvovex.nextgen.presentation.history.models;

/**
 * The history graphs of one body of water (or of a shared pool/spa pair).
 */
public class HistoryData {
    public String bodyName;
    public GraphData graphData;
}
