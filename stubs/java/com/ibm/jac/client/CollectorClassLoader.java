/*
 * Stand-in for the collector host's API: the class loader the host loads a collector with.
 * The host supplies it; the runner here loads collectors with the application class loader.
 */
package com.ibm.jac.client;

public abstract class CollectorClassLoader extends ClassLoader {

  /* getCollectorClassName()
  *
  * Returns the class name of the collector this loader was made for.
  *
  */
  public abstract String getCollectorClassName();
}
