package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/*
 * The collector's log: one line per entry, naming the level and the collector, on standard
 * error or, once asked, on standard output.
 */
public class Logger {

  private CollectorV2 collector;
  /**
   * False by default, so lines go to standard error until setAppendToStdout(true) is called.
   */
  private boolean appendToStdout = false;

  /* Logger()
  *
  * Creates the log of the given collector.
  *
  */
  public Logger(CollectorV2 collector) {
    this.collector = collector;
  }

  /* setAppendToStdout()
  *
  * Sends the log lines to standard output when true, else to standard error.
  *
  */
  public void setAppendToStdout(boolean appendToStdout) {
    this.appendToStdout = appendToStdout;
  }

  /* debug()
  *
  * Logs a debug line.
  *
  */
  public void debug(String text) {
    log("DEBUG", text);
  }

  /* warn()
  *
  * Logs a warning.
  *
  */
  public void warn(String text) {
    log("WARN", text);
  }

  /* logCollectorEntryInformation()
  *
  * Logs the collector's class name and release number.
  *
  */
  public void logCollectorEntryInformation() {
    // For example: "[INFO] win.any.DB2ProductDirPermsV1: Running collector
    // win.any.DB2ProductDirPermsV1, release 2".
    log("INFO", "Running collector " + collector.getClass().getName() + ", release "
        + collector.getReleaseNumber());
  }

  /* logResultMessages()
  *
  * Logs each returned message: its table and how many data rows it holds, or its error.
  *
  */
  public void logResultMessages(Message[] messages) {
    // Each message gives one INFO line; an empty array logs nothing.
    for (int i = 0; i < messages.length; i++) {
      // A message with an id is logged as an error, any other as a table; with only its header
      // row, a table reports 0 data rows.
      if (messages[i].getMessageId() != null) {
        log("INFO", "Returned error " + messages[i].getMessageId() + ": " + messages[i].getText());
      }
      else {
        // Row 0 holds the column names.
        log("INFO", "Returned table " + messages[i].getTableName() + " with "
            + (messages[i].getDataVector().size() - 1) + " data rows");
      }
    }
  }

  /* log()
  *
  * Writes one line with the level and the collector's class name.
  *
  */
  private void log(String level, String text) {
    (appendToStdout ? System.out : System.err).println(
        "[" + level + "] " + collector.getClass().getName() + ": " + text);
  }
}
