/*
 * Keeps a process-wide tally of interface calls reached through getInstance. setCalls folds each
 * Call into a map keyed by interface name, and convertToString copies that map into the calls list
 * as new Call objects before rendering an interfaceStatistics object with the begin time, end time
 * and list. clean empties both collections and nulls both times, so isValidity stays false until
 * both times are set again.
 */
package com.lorreno.opensdk.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceStatisticsData {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile InterfaceStatisticsData interfaces = null;
    private String beginTime = "0";
    /**
     * Filled only by convertToString; setCalls writes to the map instead.
     */
    private List<Call> calls = new ArrayList<>();
    private String endTime;
    private String event = "interfaceStatistics";
    /**
     * Interface name mapped to its running call count.
     */
    private Map<String, Integer> map = new HashMap<>();

    private InterfaceStatisticsData() {
    }

    public static InterfaceStatisticsData getInstance() {
        if (interfaces == null) {
            synchronized (InterfaceStatisticsData.class) {
                if (interfaces == null) {
                    interfaces = new InterfaceStatisticsData();
                }
            }
        }
        return interfaces;
    }

    public void clean() {
        setBeginTime(null);
        setEndTime(null);
        this.calls.clear();
        this.map.clear();
    }

    public String convertToString() {
        // Appends one Call per map entry without clearing the list first, so with the map holding
        // x=2, calling this twice before clean leaves x=2 in the list twice.
        if (!this.map.isEmpty()) {
            for (Map.Entry<String, Integer> entry : this.map.entrySet()) {
                this.calls.add(new Call(entry.getKey(), entry.getValue()));
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append('{').append('\"').append("event").append('\"').append(':').append('\"').append(this.event).append('\"');
        sb.append(',').append(' ').append('\"').append("beginTime").append('\"').append(':').append('\"').append(this.beginTime).append('\"');
        sb.append(',').append(' ').append('\"').append("endTime").append('\"').append(':').append('\"').append(this.endTime).append('\"');
        // The list is appended through its toString, which joins each Call's own output inside
        // brackets with ", " between items.
        sb.append(',').append(' ').append('\"').append("calls").append('\"').append(':').append(this.calls);
        sb.append('}');
        return sb.toString();
    }

    public String getBeginTime() {
        return this.beginTime;
    }

    public List<Call> getCalls() {
        return this.calls;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public Map<String, Integer> getMap() {
        return this.map;
    }

    public boolean isValidity() {
        // calls is created at construction and never nulled here, so in practice the check depends
        // on the two times.
        return this.beginTime != null && this.endTime != null && this.calls != null;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setCalls(Call call) {
        // A name already present gains exactly 1, whatever count the passed Call holds; a new name
        // takes that count. Example: passing Call("x", 5) twice leaves x at 6.
        if (this.map.containsKey(call.getInterfaceName())) {
            int count = this.map.get(call.getInterfaceName());
            this.map.put(call.getInterfaceName(), count + 1);
            return;
        }
        this.map.put(call.getInterfaceName(), call.getCount());
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Renders the list as it stands, without the map copy convertToString makes, so straight
        // after clean it shows "calls":[].
        StringBuilder sb = new StringBuilder();
        sb.append('{').append('\"').append("event").append('\"').append(':').append('\"').append(this.event).append('\"');
        sb.append(',').append(' ').append('\"').append("beginTime").append('\"').append(':').append('\"').append(this.beginTime).append('\"');
        sb.append(',').append(' ').append('\"').append("endTime").append('\"').append(':').append('\"').append(this.endTime).append('\"');
        sb.append(',').append(' ').append('\"').append("calls").append('\"').append(':').append(this.calls);
        sb.append('}');
        return sb.toString();
    }
}
