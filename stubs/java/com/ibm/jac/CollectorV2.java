/*
 * Stand-in for the collector host's API: the base class of a collector, with its table
 * definitions, the parameter values the host hands in, and the host's messages, log and trace.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 implements Collector {

  private Hashtable parameterValues = new Hashtable();

  public abstract String[] getCompatibleOS();

  public abstract int getReleaseNumber();

  public abstract String getDescription();

  public abstract Vector getParameters();

  public abstract CollectorTable[] getTables();

  public abstract Message[] executeV2();

  /* addParameterValue()
  *
  * The host's side: hands in one value of the named parameter.
  *
  */
  public void addParameterValue(String name, String value) {
    if (!parameterValues.containsKey(name)) {
      parameterValues.put(name, new Vector());
    }
    ((Vector) parameterValues.get(name)).addElement(value);
  }

  /* getParameterValues()
  *
  * Returns a copy of the values handed in for the named parameter; empty when there are none.
  *
  */
  public Vector getParameterValues(String name) {
    Vector values = (Vector) parameterValues.get(name);
    return values == null ? new Vector() : new Vector(values);
  }

  /* errorMessage()
  *
  * Returns the error message with the given id and its default text formatted with args.
  * The catalog is the host's and is not read here.
  *
  */
  public Message errorMessage(String id, String catalog, String defaultText, Object[] args) {
    return new Message(id, MessageFormat.format(defaultText, args));
  }

  /* errorMessage()
  *
  * Returns the error message with the given id and its default text.
  *
  */
  public Message errorMessage(String id, String catalog, String defaultText) {
    return errorMessage(id, catalog, defaultText, null);
  }

  /* errorMessage()
  *
  * Returns the error message that the exception carries.
  *
  */
  public Message errorMessage(LocalizedException e) {
    return new Message(e.getMessageId(), e.getMessage());
  }

  /* logMessage()
  *
  * Writes the message id and its formatted default text to the host's log, standard error.
  *
  */
  public void logMessage(String id, String catalog, String defaultText, Object[] args) {
    System.err.println(id + ": " + MessageFormat.format(defaultText, args));
  }

  /* entry()
  *
  * Traces the entry into a collector's method.
  *
  */
  public void entry(Collector collector, String method) {
    System.err.println("TRACE entry " + collector.getClass().getName() + "." + method);
  }

  /* exit()
  *
  * Traces the exit from a collector's method.
  *
  */
  public void exit(Collector collector, String method) {
    System.err.println("TRACE exit " + collector.getClass().getName() + "." + method);
  }

  /* stackTrace()
  *
  * Traces an exception caught in a collector's method.
  *
  */
  public void stackTrace(Throwable e, Collector collector, String method) {
    System.err.println("TRACE exception in " + collector.getClass().getName() + "." + method);
    e.printStackTrace();
  }

  /*
   * A table that a collector defines: its name and columns.
   */
  public static class CollectorTable {

    private String name;
    private Vector columns = new Vector();

    /* CollectorTable()
    *
    * Creates the named table with no columns.
    *
    */
    public CollectorTable(String name) {
      this.name = name;
    }

    /* getName()
    *
    * Returns the table's name.
    *
    */
    public String getName() {
      return name;
    }

    /* addColumn()
    *
    * Appends a column to the table.
    *
    */
    public void addColumn(Column column) {
      columns.addElement(column);
    }

    /* getColumns()
    *
    * Returns the table's columns in order.
    *
    */
    public Vector getColumns() {
      return columns;
    }

    /*
     * A column: its name, java.sql.Types code and length.
     */
    public static class Column {

      private String name;

      /* Column()
      *
      * Creates a column of the given java.sql.Types code and length; the runner here reads
      * only the name.
      *
      */
      public Column(String name, int type, int length) {
        this.name = name;
      }

      /* getName()
      *
      * Returns the column's name.
      *
      */
      public String getName() {
        return name;
      }
    }
  }
}
