/*
 * Holds one interface name with a call count and renders the pair as a JSON-like object.
 * InterfaceStatisticsData builds one of these per tallied name when it produces its output, and
 * printing its calls list invokes this toString on each element.
 */
package com.lorreno.opensdk.data;

public class Call {
    private String interfaceName;
    /**
     * Starts at 1, so the one-argument constructor stands for a single call; addCount adds one per
     * call, and the int wraps to a negative value past Integer.MAX_VALUE.
     */
    private int count = 1;

    public Call(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public Call(String interfaceName, int count) {
        this.interfaceName = interfaceName;
        this.count = count;
    }

    public void addCount() {
        count++;
    }

    public int getCount() {
        return this.count;
    }

    public String getInterfaceName() {
        return this.interfaceName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The count is written inside quotes, so a count of 3 appears as "count":"3" rather than
        // as a JSON number.
        sb.append('{').append('\"').append("interfaceName").append('\"').append(':').append('\"')
                .append(this.interfaceName).append('\"');
        sb.append(',').append(' ').append('\"').append("count").append('\"').append(':').append('\"')
                .append(this.count).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
