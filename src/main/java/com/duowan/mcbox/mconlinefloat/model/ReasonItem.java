/*
 * Holds one report reason's text and whether it is the picked one.
 */
package com.duowan.mcbox.mconlinefloat.model;

/**
 * A reason to pick for a report: its text, and whether it is the one picked.
 */
public class ReasonItem {
    public String name;
    public boolean selected;
}
