/*
 * Stand-in for the collector host's API: an exception that carries a message id and its
 * default text, formatted with its arguments.
 */
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends Exception {

  private String messageId;

  /* LocalizedException()
  *
  * The catalog is the host's and is not read here: the default text is the message text.
  *
  */
  public LocalizedException(String messageId, String catalog, String defaultText, Object[] args) {
    super(MessageFormat.format(defaultText, args));
    this.messageId = messageId;
  }

  /* getMessageId()
  *
  * Returns the id of the message this exception carries.
  *
  */
  public String getMessageId() {
    return messageId;
  }
}
