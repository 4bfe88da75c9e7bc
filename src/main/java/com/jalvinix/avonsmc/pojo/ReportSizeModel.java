/*
 * Plain holder for a height, a scroll offset, a route and a breakpoint.
 */
package com.jalvinix.avonsmc.pojo;

public class ReportSizeModel {
    public int height;
    public int scrolltop;
    public String route;
    public String breakpoint;
}
