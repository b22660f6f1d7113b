package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

/*
 * The exception a collector's inner logic throws to end a run with its own error.
 */
public class CollectorException extends LocalizedException {

  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  /**
   * Fills {1} of the HCVHC0000E text built in createErrorMessagesFromException().
   */
  private static final String EXECUTE_METHOD_NAME = "executeV2()";

  /* CollectorException()
  *
  * Creates the error with the given message id, catalog, default text and arguments.
  *
  */
  public CollectorException(String messageId, String catalog, String defaultText, Object[] args) {
    super(messageId, catalog, defaultText, args);
  }

  /* getErrorMessages()
  *
  * Returns this error as the collector's error message.
  *
  */
  public Message[] getErrorMessages(CollectorV2 collector) {
    // Wraps this error in a one-element array, the shape executeV2() returns.
    return new Message[] {collector.errorMessage(this)};
  }

  /* createErrorMessagesFromException()
  *
  * Returns the message for an exception that nobody handled in the collector's executeV2().
  *
  */
  public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
    // {0} is the collector's class and {2} only the exception's class name, so the exception's own
    // message never reaches this text.
    return new Message[] {collector.errorMessage("HCVHC0000E",
                                                 COMMON_MESSAGE_CATALOG,
                                                 "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                                                 new Object[]{collector.getClass().getName(), EXECUTE_METHOD_NAME, e.getClass().getName()})};
  }
}
