/*
 * Stand-in for the collector host's client: creates the collector named by the first
 * argument, hands it each following NAME=VALUE as a parameter value, prints what it
 * describes of itself, runs it and prints what it returns.
 */
package com.ibm.jac.client;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

public class CollectorRunner {

  /* main()
  *
  * Usage: CollectorRunner <collector class> [NAME=VALUE ...]
  *
  */
  public static void main(String[] args) throws Exception {
    CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
    for (int i = 1; i < args.length; i++) {
      int index = args[i].indexOf('=');
      collector.addParameterValue(args[i].substring(0, index), args[i].substring(index + 1));
    }

    System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
    System.out.println("Release: " + collector.getReleaseNumber());
    System.out.println(collector.getDescription());
    System.out.println("Parameters: " + collector.getParameters());
    CollectorV2.CollectorTable[] tables = collector.getTables();
    for (int i = 0; i < tables.length; i++) {
      StringBuffer columns = new StringBuffer("Table " + tables[i].getName() + ":");
      Vector vector = tables[i].getColumns();
      for (int j = 0; j < vector.size(); j++) {
        columns.append(' ').append(((CollectorV2.CollectorTable.Column) vector.elementAt(j)).getName());
      }
      System.out.println(columns);
    }

    Message[] messages = collector.executeV2();
    for (int i = 0; i < messages.length; i++) {
      if (messages[i].getMessageId() != null) {
        System.out.println("Error " + messages[i].getMessageId() + ": " + messages[i].getText());
        continue;
      }
      System.out.println("Rows of " + messages[i].getTableName() + ":");
      Vector rows = messages[i].getDataVector();
      for (int j = 0; j < rows.size(); j++) {
        Object[] row = (Object[]) rows.elementAt(j);
        StringBuffer line = new StringBuffer();
        for (int k = 0; k < row.length; k++) {
          line.append(k > 0 ? "\t" : "").append(row[k]);
        }
        System.out.println(line);
      }
    }
  }
}
