/*
 * Stand-in for the collector host's API: the host's type for a collector.
 */
package com.ibm.jac;

public interface Collector {
}
