/*
 * Stand-in for the collector host's API: what a collector returns, either a table's rows
 * or an error's id and text.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {

  private String tableName;
  private String messageId;
  private String text;
  private Vector dataVector = new Vector();

  /* Message()
  *
  * Creates the message that carries the rows of the named table.
  *
  */
  public Message(String tableName) {
    this.tableName = tableName;
  }

  /* Message()
  *
  * Creates an error message; CollectorV2.errorMessage() makes these.
  *
  */
  Message(String messageId, String text) {
    this.messageId = messageId;
    this.text = text;
  }

  /* getTableName()
  *
  * Returns the table's name, or null for an error message.
  *
  */
  public String getTableName() {
    return tableName;
  }

  /* getMessageId()
  *
  * Returns the error's message id, or null for a table's message.
  *
  */
  public String getMessageId() {
    return messageId;
  }

  /* getText()
  *
  * Returns the error's formatted text.
  *
  */
  public String getText() {
    return text;
  }

  /* getDataVector()
  *
  * Returns the table's rows, each an array of column values.
  *
  */
  public Vector getDataVector() {
    return dataVector;
  }
}
