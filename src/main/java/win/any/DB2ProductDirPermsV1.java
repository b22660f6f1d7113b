/*
 * Reports the Windows access rights on one installation directory as two tables, one for user
 * accounts and one for group-type accounts. internalExecute gets the directory from the single
 * DB2_INSTALL_DIR parameter or from DB2Server, runs the bundled FilePerms.exe with "-d -t" and the
 * quoted path, and parses its 16-bit Unicode output line by line. A small state machine keyed on
 * the FILE:, USER_COUNT:, TYPE:, USER:, PERMISSION:, ERROR: and END_OF_PERMS prefixes enforces the
 * order of those lines. Once a file's accounts are complete, each account is split into domain and
 * name, and its rights string becomes fourteen 0/1 flag columns. executeV2 wraps this with
 * logging, and logErrorForCode turns tool error codes into logged warnings.
 */
package win.any;

import any.common.CollectorException;
import any.common.Logger;
import any.common.RuntimeHelper;
import any.utils.DB2.DB2Server;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/* 
 * The collector collects information of permissions for the default DB2 product installation
 * directory.
*/


public class DB2ProductDirPermsV1 extends CollectorV2 {
  
  // Declare variables.  
  private static final int RELEASE = 2;
  /**
   * Index 0 is the user table and index 1 the group table. The same index selects TABLE_DEFINITION
   * rows and result Messages, and internalExecute hard-codes tindex 0 for users and 1 for groups,
   * so this order must not change.
   */
  private static final String[] TABLENAME = new String[]{"WIN_DB2_PROD_DIR_USR_PERMS_V1",
                                                         "WIN_DB2_PROD_DIR_GRP_PERMS_V1"};
  /**
   * Returned unchanged by getDescription.
   */
  private static final String DESCRIPTION =
    "Description: Collects the permissions on the DB2 product installation directory.\n" +
    "Command: FilePerms.exe\n" +
    "Default Parameter: DB2_INSTALL_DIR\n" +
    "Default Value: Value returned by the command db2set -g DB2PATH.";

  /**
   * internalExecute reads only PARAMETERS[0] and rejects more than one non-blank value for it.
   */
  private static final String[] PARAMETERS = new String[]{"DB2_INSTALL_DIR"};
  private static final String[] COMPATIBLE_OS = new String[]{"Windows"};
  
  // Specify the table definitions for tables WIN_DB2_PROD_DIR_USR_PERMS_V1 and 
  // WIN_DB2_PROD_DIR_GRP_PERMS_V1.
  private static final CollectorTable.Column[][] TABLE_DEFINITION = new CollectorTable.Column[][] { 
      // Columns of the WIN_DB2_PROD_DIR_USR_PERMS_V1 table.
      new CollectorTable.Column[]{
          // Directory name.  
          new CollectorTable.Column("DIRECTORY", Types.VARCHAR, 256),
          new CollectorTable.Column("DOMAIN_NAME", Types.VARCHAR, 64),
          new CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
          new CollectorTable.Column("FILE_READ_DATA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_WRITE_DATA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_APPEND_DATA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_READ_EA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_WRITE_EA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_EXECUTE", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_DELETE_CHILD", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_READ_ATTRIBUTE", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0),
          new CollectorTable.Column("DELETE", Types.SMALLINT, 0),
          new CollectorTable.Column("READ_CONTROL", Types.SMALLINT, 0),
          new CollectorTable.Column("WRITE_DAC", Types.SMALLINT, 0),
          new CollectorTable.Column("WRITE_OWNER", Types.SMALLINT, 0),
          new CollectorTable.Column("SYNCHRONIZE", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_EXISTS", Types.SMALLINT, 0)},
      // Columns of the WIN_DB2_PROD_DIR_GRP_PERMS_V1 table.
      new CollectorTable.Column[]{
          // Directory name.  
          new CollectorTable.Column("DIRECTORY", Types.VARCHAR, 256),
          new CollectorTable.Column("DOMAIN_NAME", Types.VARCHAR, 64),
          new CollectorTable.Column("GROUP_NAME", Types.VARCHAR, 256),
          new CollectorTable.Column("FILE_READ_DATA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_WRITE_DATA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_APPEND_DATA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_READ_EA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_WRITE_EA", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_EXECUTE", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_DELETE_CHILD", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_READ_ATTRIBUTE", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_WRITE_ATTRIBUTE", Types.SMALLINT, 0),
          new CollectorTable.Column("DELETE", Types.SMALLINT, 0),
          new CollectorTable.Column("READ_CONTROL", Types.SMALLINT, 0),
          new CollectorTable.Column("WRITE_DAC", Types.SMALLINT, 0),
          new CollectorTable.Column("WRITE_OWNER", Types.SMALLINT, 0),
          new CollectorTable.Column("SYNCHRONIZE", Types.SMALLINT, 0),
          new CollectorTable.Column("FILE_EXISTS", Types.SMALLINT, 0)}};

  // The following constants are for writing to the table.
  private static final short TRUE = 1;
  /**
   * Written as Short values into the SMALLINT permission columns.
   */
  private static final short FALSE = 0;
  
  // Declare constants.
  private final String COLLECTOR_NAME = getClass().getName();
  /**
   * Every error and warning message in this class is looked up in this catalog.
   */
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
  /**
   * Used for entry/exit tracing and stack traces, and as the method name in the generic exception
   * message, even though most of that work happens in internalExecute.
   */
  private static final String EXECUTE_METHOD_NAME = "executeV2()";
  /**
   * Passed bare to RuntimeHelper.exec, but its existence is first checked at scripts\<collector
   * class>\FilePerms.exe relative to the working directory.
   */
  private static final String FILE_PERMS_EXECUTABLE = "FilePerms.exe";
  
  // Declare indicator constants.
  private static final String FILE_IND = "FILE:";
  /**
   * Every non-blank output line must start with one of these prefixes, and the value is whatever
   * follows the prefix.
   */
  private static final String USER_COUNT_IND = "USER_COUNT:";
  private static final String USER_IND = "USER:";
  private static final String TYPE_IND = "TYPE:";
  private static final String PERMISSION_IND = "PERMISSION:";
  private static final String ERROR_IND = "ERROR:";
  /**
   * Matched with startsWith and carries no value, so anything after it on the line is ignored.
   */
  private static final String END_OF_PERMS = "END_OF_PERMS";
  
  // Declare return code constants.
  private static final int RET_MODE = 1;
  /**
   * Warning codes are compared with the last two decimal digits of an ERROR value. RET_MODE is
   * instead compared with the process exit code. WARN_NOUSERS marks a file with no accounts, and
   * the other warnings are only logged.
   */
  private static final int WARN_MEMERR = 2;
  private static final int WARN_NODACL = 3;
  private static final int WARN_INVALIDSID = 4;
  private static final int WARN_INVALIDACE = 5;
  private static final int WARN_NOUSERS = 7;
  
  /**
   * Codes 11 to 17 identify which Windows API call failed, and logErrorForCode pairs each with the
   * function name beside it. API_EFFRIGHTS is also treated specially by the parser, which keeps
   * the collected accounts after it.
   */
  private static final int API_EFFRIGHTS = 11;
  private static final String EFFRIGHTS = "GetEffectiveRightsFromAcl";
  
  private static final int API_ACL = 12;
  private static final String ACL = "GetAclInformation";
  
  private static final int API_ACE = 13;
  private static final String ACE = "GetAce";
  
  private static final int API_ACLOOKUP = 14;
  private static final String ACLOOKUP = "LookupAccount";
  
  private static final int API_SIDLOOKUP = 15;
  private static final String SIDLOOKUP = "LookupAccountSid";
  
  private static final int API_FILESEC = 16;
  private static final String FILESEC = "GetFileSecurity";
  
  private static final int API_SECDESDACL = 17;
  private static final String SECDESDACL = "GetSecurityDescriptorDacl";
  
  // Declare output processing states.
  private static final int GET_FILENAME = 0;
  /**
   * The state for each line comes from its prefix. Each case checks lastState to enforce FILE,
   * then USER_COUNT, then TYPE, USER and PERMISSION for each account, then END_OF_PERMS. ERROR is
   * accepted after any line.
   */
  private static final int GET_USERCOUNT = 1;
  private static final int GET_USERNAME = 2;
  private static final int GET_TYPE = 3;
  private static final int GET_PERMISSIONS = 4;
  private static final int GET_ERROR = 5;
  private static final int END_OF_PERMS_STATE = 6;
  
  // Declare constants for user types.
  private static final String USER = "1";
  /**
   * TYPE values are compared as strings: the USER code sends a row to the user table, these three
   * codes send it to the group table, and any other type produces no row.
   */
  private static final String GROUP = "2";
  private static final String ALIAS = "4";
  private static final String WELL_KNOWN_GROUP = "5";
  
  /**
   * Per-instance logger. executeV2 switches on its stdout echo, and internalExecute uses it for
   * the debug trace of the tool's output.
   */
  private Logger logger = new Logger(this);
  /*
  * getCompatibleOS()
  *
  * Returns a list with the operating system that this collector is compatible with.
  * This collector is compatible with Windows.
  * 
  */
  public String[] getCompatibleOS() {
    // Returns the static array itself rather than a copy.
    return COMPATIBLE_OS; 
  }
  
  /* getReleaseNumber()
  *
  * Returns the release number of this collector.  
  *  
  */
  public int getReleaseNumber() {
    return RELEASE;
  }
  
  /* getDescription()
  *
  * Returns a description of this collector.
  *
  */
  public String getDescription() {
    return DESCRIPTION;
  }
  
  /*  getParameters()
  *
  * Returns a vector of parameters that this collector uses.
  *
  */
  public Vector getParameters() {
    // A new Vector is built on each call, so a caller may change it without affecting PARAMETERS.
    Vector vector = new Vector();
    vector.addAll(Arrays.asList(PARAMETERS));
    return vector;
  }
  
  /* getTables()
  *
  * Returns a list of CollectorTable objects defined by the collector.
  *
  */
  public CollectorTable[] getTables() { 
    // New CollectorTable objects are built on each call. Table i gets the columns of
    // TABLE_DEFINITION[i], so TABLENAME and TABLE_DEFINITION must have the same length and order.
    CollectorTable[] tables = new CollectorTable[TABLENAME.length];

    for (int i = 0; i < TABLENAME.length; i++) {
      tables[i] = new CollectorTable(TABLENAME[i]);
      for (int column = 0; column < TABLE_DEFINITION[i].length; column++) {
        tables[i].addColumn(TABLE_DEFINITION[i][column]);
      } 
    }

    return tables;
  }
  
  /* executeV2()
  *
  * This method executes the specified command in a executable file 
  * and returns the output produced.
  * 
  */
  public Message[] executeV2() {
    
    // Stdout echo is enabled before the entry record, so the entry and result logs both reach the
    // console.
    logger.setAppendToStdout(true);
    logger.logCollectorEntryInformation();
    
    Message[] messageList = null;
    
    try {
      
      // internalExecute catches its own exceptions and returns most failures as message arrays, so
      // this usually returns normally.
      messageList = internalExecute();
      
    } catch (CollectorException e) {
      
      // A CollectorException already carries its messages, which are returned without logging the
      // result.
      return e.getErrorMessages(this);
      
    } catch (Exception e) {
      
      // Any other exception is traced and converted into error messages, and the result logging at
      // the end is skipped.
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      exit(this, EXECUTE_METHOD_NAME);
      return CollectorException.createErrorMessagesFromException(this, e);
      
    }
    // Reached only when internalExecute returned. Its messages may themselves be error messages.
    logger.logResultMessages(messageList);
    return messageList;
  }
  
  /* internalExecute() 
  *
  * Method that makes the logic of the collector's execute method.  This has been
  * here so that the execute method can surround it with a try-catch block for
  * CollectorException, making the coding easier.
  *
  */ 
  public Message[] internalExecute() throws CollectorException {
  
    // Only the bare name is handed to RuntimeHelper.exec. The command buffer builds the full
    // relative path for the existence check, and the text used in debug and error messages.
    String executable = FILE_PERMS_EXECUTABLE;
    StringBuffer command = new StringBuffer();
    Process process = null;
    BufferedReader bufferedReader = null;
    int return_code;
    String line;
    String trimmedLine;
    long error;
    
    try {	
      
      entry(this, EXECUTE_METHOD_NAME);

      // One Message per table. Its first data row holds the column names taken from getTables, so
      // each result starts with a header row before any account rows.
      Message[] results = new Message[TABLENAME.length];
      Vector columns[] = new Vector[TABLENAME.length];

      CollectorTable[] tables = getTables();
      
      for (int i=0; i < TABLENAME.length; i++) {
        results[i] = new Message(TABLENAME[i]);
        columns[i] = tables[i].getColumns();
        String[] dataRow = new String[columns[i].size()];
        for (int j = 0; j < columns[i].size(); j++) {
          dataRow[j] = ((CollectorTable.Column)(columns[i].elementAt(j))).getName();  
        }
        results[i].getDataVector().addElement(dataRow);
      }
      
      // Null and blank values are dropped by walking backward, so removeElementAt never shifts an
      // index still to be visited.
      Vector directories = getParameterValues(PARAMETERS[0]);
      
      if (directories.size() > 0)  {
	
        for (int i = directories.size() - 1; i >= 0; i--) {
          if (directories.elementAt(i) == null || ((String) directories.elementAt(i)).trim().length() == 0)
            directories.removeElementAt(i);
        }
      }
      
      // Two or more non-blank values produce only an error message, and no tool is run.
      if (directories.size() > 1) {
        Message message = errorMessage("HCVHC0010E",
                                       COMMON_MESSAGE_CATALOG,
                                       "Parameter {0} cannot have more than one value.",
                                       new Object[]{PARAMETERS[0]});
        return new Message[] {message};
      }
      
      String directory;
      
      // Exactly one value is used as given. With none left, the directory comes from
      // DB2Server.getProductDirectory.
      if (directories.size() == 1) { 
        directory = (String)directories.elementAt(0);
      }
      else {
        DB2Server server = new DB2Server();
        directory = server.getProductDirectory();
      }
      
      // Only a null lookup result is rejected here. A path that does not exist is handled further
      // down by writing FILE_EXISTS 0 rows.
      if (directory == null) {
        return new Message[] {errorMessage("HCVHC0203E", 
                                           COMMON_MESSAGE_CATALOG, 
                                           "The default DB2 product installation directory could not be found.")};
      }
      
      logger.debug("Processing DB2 installation directory: '" + directory + "'");
              
      // contents true holds back output for a file after a non-effective-rights error, and
      // file_exists true marks a file ready to emit. counter is the account count from USER_COUNT.
      // lastState starts as GET_PERMISSIONS so that the first FILE line is accepted.
      boolean contents = false;
      boolean file_exists = false;
      int state = -1;
      int counter = 0;
      String user[][] = null;  
      int namecnt = 0;
      int usercnt = 0;
      int lastState = GET_PERMISSIONS;
      String[][] users = null;
      
      // A missing directory skips the tool entirely and goes to the branch that writes one
      // FILE_EXISTS 0 row per table.
      if (new File(directory).exists()) {
      
        // Clean directory name.
        if (directory.endsWith("\\")) {
          // One trailing backslash is removed, so "C:\SQLLIB\" becomes "C:\SQLLIB" before it is
          // wrapped in quotes.
          directory = directory.substring(0, directory.length() - 1);
        }
    
        // The quoted path is passed as a single argument, so a directory with spaces stays one
        // value.
        StringBuffer newPath = new StringBuffer("\"");
        newPath.append(directory);
        newPath.append("\"");
      
        ClassLoader classLoader = getClass().getClassLoader();
        // Under a CollectorClassLoader, the scripts subfolder is named after the class that loader
        // reports. Otherwise it uses this class's own name.
        String collectorClass = (classLoader instanceof CollectorClassLoader ? 
                ((CollectorClassLoader) classLoader).getCollectorClassName() : getClass()
                        .getName());

        command.append("scripts\\");
        command.append(collectorClass);
        command.append("\\");
        command.append(executable);

        File fileCommand = new File(command.toString());
        // The check uses a path relative to the process working directory, so a different working
        // directory makes it fail with HCVHC0005E.
        if (!fileCommand.exists()) {
          return new Message[] {errorMessage("HCVHC0005E",
                                             COMMON_MESSAGE_CATALOG,
                                             "The {0} command was not found.",
                                             new Object[]{command.toString()})};
        }
        
        // These arguments only complete the text used in log and error messages. The actual
        // arguments are the commands array below.
        command.append(" -d -t ");
        command.append(newPath);
        
        // Start executing FilePerms.exe
        String[] commands = new String[3];
        commands[0] = "-d";
        commands[1] = "-t";
        commands[2] = newPath.toString();
        
        try {
          logger.debug("Executing the following command: " + command.toString());
          // An IOException from starting the process or setting up the reader returns HCVHC0012E
          // before any output is read.
          process = RuntimeHelper.exec(executable, commands, this);
          bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UNICODE"));
        } catch(IOException e) {
          stackTrace(e, this, EXECUTE_METHOD_NAME);
          return new Message[] { errorMessage("HCVHC0012E",
                                              COMMON_MESSAGE_CATALOG,
                                              "An error occurred attempting to run the following executable file: {0}.",
                                              new Object[]{executable})};
        }
        
        // Move pointer of buffer past UNICODE tags.
        try {
          bufferedReader.read();
          // error holds the last two digits of the most recent ERROR code, and later checks read
          // it to decide whether a PERMISSION line may follow.
          error = 0;
          
          logger.debug(executable + " output:");
          
          // Lines are trimmed before their prefixes are checked. Blank lines are skipped before
          // any state check, so they do not change lastState.
          while ((line = bufferedReader.readLine()) != null) {
            trimmedLine = line.trim();
            if (trimmedLine.equals("")) {
              continue;
            }
            logger.debug(trimmedLine);
			
            // State is reset on each line. A line with no known prefix returns HCVHC0059E at once
            // and drops every row collected so far.
            state = -1;
            if (trimmedLine.startsWith(FILE_IND)) {
              state = GET_FILENAME;
            }
            else {
              if (trimmedLine.startsWith(USER_COUNT_IND)) {
                state = GET_USERCOUNT;	
              } 
              else {
                if (trimmedLine.startsWith(USER_IND)) {
                  state = GET_USERNAME;
                }
                else {
                  if (trimmedLine.startsWith(TYPE_IND)) {
                    state = GET_TYPE;
                  }
                  else {
                    if (trimmedLine.startsWith(PERMISSION_IND)) {
                      state = GET_PERMISSIONS;
                    }
                    else {
                      if (trimmedLine.startsWith(ERROR_IND)) {
                        state = GET_ERROR;
                      }
                      else {
                        if (trimmedLine.startsWith(END_OF_PERMS)) {
                          state = END_OF_PERMS_STATE;
                        }	
                        else {
                          return new Message[] { errorMessage("HCVHC0059E", 
                                                              COMMON_MESSAGE_CATALOG,	
                                                              "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
                                                              new Object[]{command.toString(), trimmedLine})};
                        }
                      }
                    }
                  }
                }
              }
            }
				
            // Each case returns HCVHC0059E or throws when lastState breaks the expected order, so
            // one out-of-order line fails the whole run.
            switch (state) {
					
              case GET_FILENAME:
                // A new FILE block may begin only after the previous block is closed by
                // PERMISSION, ERROR or END_OF_PERMS. Because lastState starts at GET_PERMISSIONS,
                // the very first FILE line is accepted.
                if ((lastState == GET_ERROR || lastState == GET_PERMISSIONS) || lastState == END_OF_PERMS_STATE) {
                  contents = false;
                  error = 0;
                  file_exists = false;
                  // From here on, the rows use the path as the tool prints it, not the parameter
                  // value.
                  directory = trimmedLine.substring(FILE_IND.length());
                }
                else {
                  return new Message[] { errorMessage("HCVHC0059E", 
                                                      COMMON_MESSAGE_CATALOG,	
                                                      "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
                                                      new Object[]{command.toString(), trimmedLine})};
                }
                break;
						
              case GET_USERCOUNT:
                if (lastState == GET_FILENAME) {
                  // For example, "USER_COUNT:3" sets counter to 3 and makes both arrays 3 by 2. A
                  // non-numeric count throws NumberFormatException, which the outer catch reports
                  // as HCVHC0000E.
                  counter = Integer.parseInt(trimmedLine.substring(USER_COUNT_IND.length()));
                  user = new String[counter][2];
                  users = new String[counter][2];
                  namecnt = 0;
                  usercnt = 0;
                }
                else {
                  return new Message[] { errorMessage("HCVHC0059E", 
                                                      COMMON_MESSAGE_CATALOG,	
                                                      "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
                                                      new Object[]{command.toString(), trimmedLine})};
                }
                break;
					
              case GET_USERNAME:
                if (lastState == GET_TYPE) {
                  // user holds name and rights, and is indexed by usercnt, which advances on
                  // PERMISSION. users holds name and type, and is indexed by namecnt, which advances
                  // on USER. Both must stay in step for row i to combine the right name, rights
                  // and type.
                  user[usercnt][0] = trimmedLine.substring(USER_IND.length());
                  users[namecnt][0] = trimmedLine.substring(USER_IND.length());
                  // Only namecnt advances here, and usercnt advances on the account's PERMISSION
                  // line. More accounts than the USER_COUNT value would overrun the arrays.
                  namecnt++;
                }
                else {
                  return new Message[] { errorMessage("HCVHC0059E", 
                                                      COMMON_MESSAGE_CATALOG,	
                                                      "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
                                                      new Object[]{command.toString(), trimmedLine})};
                }
                break;
				
              case GET_TYPE:
                // A TYPE line starts each account, so it may follow either the previous account's
                // PERMISSION line or the USER_COUNT line. In this parser, TYPE is expected before
                // USER for each account.
                if (lastState == GET_USERCOUNT || lastState == GET_PERMISSIONS) {
                  // The type is stored at the slot of the account about to be read. At this point
                  // namecnt has not yet been advanced, which keeps users[i][1] paired with the name
                  // stored next at users[i][0].
                  users[namecnt][1] = trimmedLine.substring(TYPE_IND.length());
                }
                else {
                  return new Message[] { errorMessage("HCVHC0059E", 
                                                      COMMON_MESSAGE_CATALOG,	
                                                      "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
                                                      new Object[]{command.toString(), trimmedLine})};
                }
                break;
					
              case GET_PERMISSIONS:
                // Besides following USER, a PERMISSION line is accepted straight after an error
                // only when that error was GetEffectiveRightsFromAcl. Any other error followed by
                // PERMISSION is rejected as unexpected output.
                if (lastState == GET_USERNAME || (lastState == GET_ERROR && error == API_EFFRIGHTS)) {
                  error = 0;
                  // If a colon appears after the first character, only the text after the first
                  // colon is kept. For example, "PERMISSION:X:1100" yields "1100".
                  String permission = trimmedLine.substring(PERMISSION_IND.length());
                  if (permission.indexOf(':') > 0) {
                    permission = permission.substring(permission.indexOf(':') + 1); 
                  }
                  // User access rights.
                  user[usercnt][1] = permission.trim();
                  // The rights string is later read as fourteen flag characters. If it is shorter
                  // than that, charAt throws and the run ends in HCVHC0000E.
                  usercnt++;
                }
                else {
                  return new Message[] { errorMessage("HCVHC0059E", 
                                                      COMMON_MESSAGE_CATALOG,	
                                                      "Unexpected output was returned by the {0} executable. The unexpected data was: {1}.",
                                                      new Object[]{command.toString(), trimmedLine})};
                }
                break;
					
              case GET_ERROR: 
                // The last two decimal digits give the error kind, and the rest is passed on for
                // logging. For example, "ERROR:511" gives error 11 (API_EFFRIGHTS), and
                // logErrorForCode reports 5 as the API error code.
                long code = Long.parseLong(trimmedLine.substring(ERROR_IND.length()));
                error = code % 100;
                
                // WARN_NOUSERS marks the file complete with zero accounts. Every other code is
                // logged and sets contents, which holds back this file's rows.
                switch((int) error) {
                  case WARN_NOUSERS:
                    counter = 0;
                    file_exists = true;
                    break;
                  default:
                    contents = true;
                    logErrorForCode(code, directory);	
                }
			
                // After an effective-rights failure the arrays are kept and contents is cleared,
                // so the following PERMISSION line can still complete the account. Any other error
                // discards the collected accounts.
                if (error == API_EFFRIGHTS) {	
                  contents = false;
                }
                else {
                  usercnt = 0;
                  namecnt = 0;
                  user = null;
                  users = null;
                }
                break;
						
              // END_OF_PERMS is accepted only straight after a PERMISSION line. A thrown
              // LocalizedException skips the inner IOException catch and becomes HCVHC0018E in the
              // outer catch.
              case END_OF_PERMS_STATE: 
                if (lastState == GET_PERMISSIONS) {
                  // The file is complete once permissions were read for every account.
                  if (usercnt == counter) {
                    file_exists = true;
                  }
                  if (!file_exists) {
                    logger.warn("END_OF_PERMS token encountered but file is not yet processed");
                    throw new LocalizedException("HCVHC0018E", 
                                                 COMMON_MESSAGE_CATALOG,
                                                 "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
                                                 new Object[]{command.toString(), "END_OF_PERMS token encountered but file is not yet processed"}); 
                  }
                }
                else {
                  throw new LocalizedException("HCVHC0018E", 
                                               COMMON_MESSAGE_CATALOG,
                                               "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
                                               new Object[]{command.toString(), trimmedLine}); 	
                } 
            }            	
            // lastState is updated only when the line was accepted, because every rejected line
            // has already returned or thrown.
            lastState = state;
			
            // This runs after every line. Rows are written only once a file is complete
            // (file_exists) and no blocking error is pending (contents false), which in practice
            // happens on the END_OF_PERMS line.
            if (contents || !file_exists) {
              continue;
            }  

            // Row i pairs the name and rights in user[i] with the type in users[i], which relies
            // on the two counters having advanced in step.
            for(int i = 0; i < counter; i++) {
              logger.debug("Processing account: '" + user[i][0] + "', access rights: '"
                          + user[i][1] + "', account type='" + users[i][1] + "'");
              int tindex = -1;
              if (USER.equals(users[i][1])) {
                tindex = 0;	
              }
              else {
                if (GROUP.equals(users[i][1]) || ALIAS.equals(users[i][1]) || WELL_KNOWN_GROUP.equals(users[i][1])) {
                  tindex = 1;
                }
              }
              
              // Accounts whose type is not one of the four known codes are skipped without a row
              // or a log message.
              if (tindex == 0 || tindex == 1) {
                // user[i][0] is of the format <domain-name>\<user-name> or <user-name>
                String userName = user[i][0];
                String domainName = null;
                // The split happens at the first backslash. "DOMAIN\name" gives domain "DOMAIN"
                // and name "name", and a name with no backslash leaves DOMAIN_NAME null.
                int index = userName.indexOf('\\');
                if (index >= 0) {
                  domainName = userName.substring(0, index);
                  userName = userName.substring(index + 1);
                }

                // Both tables have 18 columns: 0 to 2 are the directory, domain and name, 3 to 16
                // are the permission flags, and 17 is FILE_EXISTS.
                Object[] values = new Object[columns[tindex].size()];

                // Add parameter values in column list.
                values[0] = directory;
                values[1] = domainName;
                values[2] = userName;
 
                // Character j-3 feeds column j, so character 0 is FILE_READ_DATA and character 13
                // is SYNCHRONIZE. Only '1' counts as TRUE, so "110..." gives read 1, write 1,
                // append 0.
                for (int j = 3; j < 17; j++) {
                  values[j] = new Short((user[i][1].charAt(j-3) == '1')?TRUE:FALSE);
                }
                // A row built from tool output always marks the directory as existing.
                values[17] = new Short(TRUE);
                results[tindex].getDataVector().addElement(values);	
              }
            }
          }
		
          // Catch return code of FilePerms executable.
          return_code = process.waitFor();
          // The exit code is read only after all output has been consumed. Any nonzero code
          // discards every collected row: 1 (RET_MODE) gives the binary-mode message and any other
          // code gives HCVHC0012E.
          if (return_code != 0) {
            if (return_code == RET_MODE) {
              return new Message[] { errorMessage("HCVHC0016E",
                                                  COMMON_MESSAGE_CATALOG,
                                                  "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
                                                  new Object[]{"stdout", executable})};
            }
            else {
              return new Message[] { errorMessage("HCVHC0012E",
                                                  COMMON_MESSAGE_CATALOG,
                                                  "An error occurred attempting to run the following executable file: {0}.",
                                                  new Object[]{executable})};
            }
          }
          
          // Each table's Message holds its header row followed by one row per account of the
          // matching type.
          return results;
        } 
        catch(IOException e) {
          // Covers read failures on the output stream while the lines are being parsed.
          stackTrace(e, this, EXECUTE_METHOD_NAME);
          return new Message[] { errorMessage("HCVHC0013E",
                                              COMMON_MESSAGE_CATALOG,
                                              "An error occurred when attempting to read the output from the following executable file: {0}.",
                                              new Object[]{executable})};
        }
      } else {
        // Only DIRECTORY and FILE_EXISTS (0) are filled, and the other columns stay null. The
        // missing directory is logged as a warning, but the results are still returned as normal
        // data.
        Object[] values = new Object[columns[0].size()];

        values[0] = directory;
        values[17] = new Short(FALSE);
        results[0].getDataVector().addElement(values);
                
        values = new Object[columns[1].size()];
        values[0] = directory;
        values[17] = new Short(FALSE);
        results[1].getDataVector().addElement(values);
	  	
        logMessage("HCVHC0053W", 
                   COMMON_MESSAGE_CATALOG,
                   "The {0} directory does not exist.", new Object[]{directory});
        return results;
      }
	  
    } catch (LocalizedException e) {
    
      // Carries the localized END_OF_PERMS error thrown by the parser as a single error message.
      stackTrace(e, this, EXECUTE_METHOD_NAME);
      return new Message[] {errorMessage(e)};
    
    } catch (Exception e) {
		
      // Catches runtime failures such as bad numbers in USER_COUNT or ERROR lines and array index
      // errors, and reports only the exception class name.
      stackTrace(e, this, EXECUTE_METHOD_NAME);

      return new Message[] {errorMessage("HCVHC0000E", 
                                         COMMON_MESSAGE_CATALOG,
                                         "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}.",
                                         new Object[]{COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()})};
    
    } finally {
      // Runs on every return path, including the early error returns, so the reader is closed and
      // the process destroyed. Failures while closing are ignored so that the exit trace is still
      // written.
      try {
        if (bufferedReader != null) bufferedReader.close();
        if (process != null) process.destroy();
      } catch (Exception ex) {}
      exit(this, EXECUTE_METHOD_NAME); 
    }
  }
  
  /* logErrorForCode()
  *
  * This method prints error messages to the log based on the error code obtained from the FilePerms executable.
  *
  */
  private void logErrorForCode(long code, String filename) {
  	
    // The matching exit trace is written only for the API cases. The warning and default cases
    // return before reaching it.
    entry(this, "logErrorForCode()");

    String functionName = null;
    // The code is split into the last two decimal digits and the remainder. For example, 1712
    // gives errCode 12, which is logged as a GetAclInformation failure with error code 17.
    int errCode = (int)(code % 100);
    int act     = (int)(code / 100);
    
    switch (errCode) {
      // Warning codes 2 to 5 each log their own message with the file name and no API error code.
      case WARN_MEMERR:
        logMessage("HCVHC0051W",
                   COMMON_MESSAGE_CATALOG,
                   "A memory allocation error occurred in the {0} executable file. The file being processed was: {1}.",
                   new Object[]{FILE_PERMS_EXECUTABLE, filename});
        return;
      case WARN_NODACL:
        logMessage("HCVHC0046W",
                   COMMON_MESSAGE_CATALOG,
                   "A security descriptor without a DACL was found while obtaining the file permissions for file {0}.",
                   new Object[]{filename});
        return; 
      case WARN_INVALIDSID:
        logMessage("HCVHC0047W",
                   COMMON_MESSAGE_CATALOG,
                   "An incorrect SID was encountered while obtaining the file permissions for file {0}.",
                   new Object[]{filename});
        return;
      case WARN_INVALIDACE:
        logMessage("HCVHC0048W",
                   COMMON_MESSAGE_CATALOG,
                   "An unknown ACE type was encountered while obtaining the file permissions for file {0}.",
                   new Object[]{filename});
        return;
      // Each API code only picks a function name here, and the shared HCVHC0041W message below
      // reports it.
      case API_EFFRIGHTS:
        functionName = EFFRIGHTS;  
        break;
      case API_ACL:
        functionName = ACL;
        break;
      case API_ACE:
        functionName = ACE;
        break;
      case API_ACLOOKUP:
        functionName = ACLOOKUP;
        break;
      case API_SIDLOOKUP:
        functionName = SIDLOOKUP;
        break;
      case API_FILESEC:
        functionName = FILESEC;
        break;
      case API_SECDESDACL:
        functionName = SECDESDACL;
        break;
      // Any code not listed gets a generic run-failure warning. WARN_NOUSERS never arrives here,
      // because the parser handles it before calling this method.
      default:
        logMessage("HCVHC0050W",
                   COMMON_MESSAGE_CATALOG,
                   "An error occurred attempting to run the {0} executable file. The file being processed was: {1} file.",
                   new Object[]{FILE_PERMS_EXECUTABLE, filename});
        return;
    }
    
    // The remainder from the split is reported as the API call's error code, next to the function
    // name and the file.
    logMessage("HCVHC0041W",
               COMMON_MESSAGE_CATALOG,
               "An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.",
               new Object[]{functionName, FILE_PERMS_EXECUTABLE, filename, new Integer(act)});
    
    exit(this, "logErrorForCode()");
  }
  
}
