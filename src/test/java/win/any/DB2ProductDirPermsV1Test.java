package win.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
 * Runs the collector as the stand-in host does, from surefire's working directory target/,
 * with FilePerms.exe in its script folder and stubs/ first on PATH (pom.xml).
 */
public class DB2ProductDirPermsV1Test {

  /**
   * Relative to surefire's working directory. On Linux the backslashes are part of one file name,
   * the same name RuntimeHelper builds.
   */
  private static final Path TOOL = Paths.get("scripts\\win.any.DB2ProductDirPermsV1\\FilePerms.exe");
  /**
   * The flag columns in table order, after DIRECTORY, DOMAIN_NAME and the account column.
   */
  private static final String FLAGS = "FILE_READ_DATA FILE_WRITE_DATA FILE_APPEND_DATA FILE_READ_EA "
      + "FILE_WRITE_EA FILE_EXECUTE FILE_DELETE_CHILD FILE_READ_ATTRIBUTE FILE_WRITE_ATTRIBUTE DELETE "
      + "READ_CONTROL WRITE_DAC WRITE_OWNER SYNCHRONIZE FILE_EXISTS";

  /**
   * JUnit deletes this folder after each test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ByteArrayOutputStream log = new ByteArrayOutputStream();
  private PrintStream stderr = System.err;
  private String dir;

  /* setUp(): puts the FilePerms.exe stand-in in the script folder and captures the host's log. */
  @Before
  public void setUp() throws Exception {
    Files.copy(Paths.get(System.getProperty("basedir"), "stubs", "FilePerms.exe"), TOOL,
               StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    dir = folder.getRoot().getPath();
    // Autoflush is on. This captures the Logger's lines and the host's logMessage() output, which
    // handlesToolErrors() checks.
    System.setErr(new PrintStream(log, true));
  }

  /* tearDown(): gives standard error back. */
  @After
  public void tearDown() {
    // Runs even when a test fails, so later tests write to the real standard error.
    System.setErr(stderr);
  }

  /* run(): runs the collector with the given DB2_INSTALL_DIR values. */
  private Message[] run(String... values) {
    // A new collector on every call, so parameter values from an earlier run never add up.
    DB2ProductDirPermsV1 collector = new DB2ProductDirPermsV1();
    for (String value : values) {
      collector.addParameterValue("DB2_INSTALL_DIR", value);
    }
    return collector.executeV2();
  }

  /* join(): joins values with spaces. */
  private static String join(Object[] values) {
    StringBuilder line = new StringBuilder();
    for (Object value : values) {
      line.append(line.length() > 0 ? " " : "").append(value);
    }
    return line.toString();
  }

  /* rows(): the data rows of a returned table, joined; row 0 holds the column names. */
  private static List<String> rows(Message message) {
    List<String> rows = new ArrayList<String>();
    // Starts at 1 to skip the header row.
    for (int i = 1; i < message.getDataVector().size(); i++) {
      rows.add(join((Object[]) message.getDataVector().elementAt(i)));
    }
    return rows;
  }

  /* assertError(): the run returned only the error with the given id. */
  private static void assertError(String id, Message[] results) {
    assertEquals(1, results.length);
    assertEquals(id, results[0].getMessageId());
  }

  /* tool(): puts in place of FilePerms.exe a script that prints the report as UTF-16, as the tool does. */
  private void tool(String report, int exitCode) throws Exception {
    Path file = folder.newFile().toPath();
    Files.write(file, ("\uFEFF" + report).getBytes("UTF-16"));
    Files.delete(TOOL);
    // A shell script that prints the saved report and exits with the given code, so tests can
    // drive the collector's exit-code handling.
    Files.write(TOOL, ("#!/bin/sh\ncat '" + file + "'\nexit " + exitCode + "\n").getBytes("UTF-8"));
    // Files.write() does not set the execute bit, which Runtime.exec() needs.
    TOOL.toFile().setExecutable(true);
  }

  /* describesItself(): Windows, release 2, DB2_INSTALL_DIR and the two tables with their columns. */
  @Test
  public void describesItself() {
    DB2ProductDirPermsV1 collector = new DB2ProductDirPermsV1();
    assertEquals(Arrays.asList("Windows"), Arrays.asList(collector.getCompatibleOS()));
    assertEquals(2, collector.getReleaseNumber());
    assertEquals(new Vector(Arrays.asList("DB2_INSTALL_DIR")), collector.getParameters());

    String[] names = {"DIRECTORY DOMAIN_NAME USER_NAME " + FLAGS, "DIRECTORY DOMAIN_NAME GROUP_NAME " + FLAGS};
    String[] tables = {"WIN_DB2_PROD_DIR_USR_PERMS_V1", "WIN_DB2_PROD_DIR_GRP_PERMS_V1"};
    // A missing directory still returns both tables, so their header rows can be checked.
    Message[] results = run(dir + "/missing");
    for (int i = 0; i < 2; i++) {
      CollectorTable table = collector.getTables()[i];
      List<String> columns = new ArrayList<String>();
      for (Object column : table.getColumns()) {
        columns.add(((CollectorTable.Column) column).getName());
      }
      assertEquals(tables[i], table.getName());
      assertEquals(names[i], join(columns.toArray()));
      assertEquals(tables[i], results[i].getTableName());
      assertEquals(names[i], join((Object[]) results[i].getDataVector().elementAt(0)));
    }
  }

  /* collectsNamedDirectory(): the owner's row, and the group's and Everyone's, of a directory of mode 750. */
  @Test
  public void collectsNamedDirectory() throws Exception {
    // Mode 750 sets the expected flags. For example, the group's r-x gives 1 for FILE_READ_DATA
    // and FILE_EXECUTE and 0 for FILE_WRITE_DATA; Everyone gets only SYNCHRONIZE and FILE_EXISTS.
    Files.setPosixFilePermissions(folder.getRoot().toPath(), PosixFilePermissions.fromString("rwxr-x---"));
    PosixFileAttributes attributes = Files.readAttributes(folder.getRoot().toPath(), PosixFileAttributes.class);
    // The expected DOMAIN_NAME for the owner and group rows; Everyone's domain is null.
    String host = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname")), "UTF-8").trim();

    Message[] results = run(dir);
    assertEquals(Arrays.asList(dir + " " + host + " " + attributes.owner().getName() + " 1 1 1 1 1 1 1 1 1 0 1 1 0 1 1"),
                 rows(results[0]));
    assertEquals(Arrays.asList(dir + " " + host + " " + attributes.group().getName() + " 1 0 0 1 0 1 0 1 0 0 1 0 0 1 1",
                               dir + " null Everyone 0 0 0 0 0 0 0 0 0 0 0 0 0 1 1"),
                 rows(results[1]));
  }

  /* collectsDefaultDirectory(): with no value or a blank one, the rows are for the DB2PATH directory. */
  @Test
  public void collectsDefaultDirectory() throws Exception {
    String db2path = System.getenv("DB2PATH");
    // Created so the default directory exists and gets full rows.
    new File(db2path).mkdirs();
    for (Message[] results : new Message[][] {run(), run(" ")}) {
      assertEquals(db2path, rows(results[0]).get(0).split(" ")[0]);
      // Two group rows: the directory's group and Everyone.
      assertEquals(2, rows(results[1]).size());
    }
  }

  /* reportsMissingDirectory(): one row in each table with FILE_EXISTS 0. */
  @Test
  public void reportsMissingDirectory() {
    String missing = dir + "/missing";
    // DOMAIN_NAME, the account name and all 14 flags are null, and only FILE_EXISTS is 0.
    String row = missing + " null null null null null null null null null null null null null null null null 0";
    Message[] results = run(missing);
    assertEquals(Arrays.asList(row), rows(results[0]));
    assertEquals(Arrays.asList(row), rows(results[1]));
  }

  /* rejectsWrongSetup(): two values, and no FilePerms.exe in the script folder. */
  @Test
  public void rejectsWrongSetup() throws Exception {
    // Two DIRECTORY values give HCVHC0010E; once the executable is deleted, one value gives
    // HCVHC0005E.
    assertError("HCVHC0010E", run(dir, dir));
    Files.delete(TOOL);
    assertError("HCVHC0005E", run(dir));
  }

  /* handlesToolErrors(): ERROR:1211 keeps the account, another error drops the file, ERROR:7 gives no rows. */
  @Test
  public void handlesToolErrors() throws Exception {
    // One account: TYPE:1 puts it in the user table, and USER holds domain\name.
    String account = "FILE:C:\\SQLLIB\nUSER_COUNT:1\nTYPE:1\nUSER:DOM\\alice\n";
    // The 14 PERMISSION digits fill the flags from FILE_READ_DATA to SYNCHRONIZE, and FILE_EXISTS
    // is 1. This gives "1 0 0 0 0 0 0 0 0 0 0 0 0 1 1".
    tool(account + "ERROR:1211\nPERMISSION:10000000000001\nEND_OF_PERMS\n", 0);
    Message[] results = run(dir);
    assertEquals(Arrays.asList("C:\\SQLLIB DOM alice 1 0 0 0 0 0 0 0 0 0 0 0 0 1 1"), rows(results[0]));
    assertTrue(log.toString(), log.toString().contains(
        "HCVHC0041W: An error occurred during the GetEffectiveRightsFromAcl API call in the FilePerms.exe "
        + "executable file. The file being processed was C:\\SQLLIB. The error code returned was: 12."));

    // ERROR:1213 drops C:\SQLLIB's account. D:\DB2 follows with TYPE:2, so its row goes to the
    // group table.
    tool(account + "ERROR:1213\nFILE:D:\\DB2\nUSER_COUNT:1\nTYPE:2\nUSER:DOM\\staff\n"
         + "PERMISSION:10000000000001\nEND_OF_PERMS\n", 0);
    results = run(dir);
    assertEquals(0, rows(results[0]).size());
    assertEquals(Arrays.asList("D:\\DB2 DOM staff 1 0 0 0 0 0 0 0 0 0 0 0 0 1 1"), rows(results[1]));

    // ERROR:7 right after FILE still returns both tables, each with no data rows.
    tool("FILE:C:\\SQLLIB\nERROR:7\n", 0);
    results = run(dir);
    assertEquals(2, results.length);
    assertEquals(0, rows(results[0]).size() + rows(results[1]).size());
  }

  /* rejectsBadReports(): an unknown line, an early END_OF_PERMS, and the tool's exit codes 1 and 3. */
  @Test
  public void rejectsBadReports() throws Exception {
    // USER_COUNT:2, but only one account follows here; each case below adds different lines after
    // it.
    String account = "FILE:C:\\SQLLIB\nUSER_COUNT:2\nTYPE:1\nUSER:DOM\\alice\nPERMISSION:10000000000001\n";
    tool(account + "OWNER:alice\n", 0);
    assertError("HCVHC0059E", run(dir));
    tool(account + "END_OF_PERMS\n", 0);
    assertError("HCVHC0018E", run(dir));
    // A complete report still fails on exit code 1 or 3, so the exit code is checked as well as
    // the text.
    tool(account + "TYPE:2\nUSER:DOM\\staff\nPERMISSION:10000000000001\nEND_OF_PERMS\n", 1);
    assertError("HCVHC0016E", run(dir));
    tool(account + "TYPE:2\nUSER:DOM\\staff\nPERMISSION:10000000000001\nEND_OF_PERMS\n", 3);
    assertError("HCVHC0012E", run(dir));
  }

  /* bundleHoldsDescription(): the message bundle's description is the collector's. */
  @Test
  public void bundleHoldsDescription() {
    // Loaded from the classpath; the key "description" must match getDescription().
    assertEquals(new DB2ProductDirPermsV1().getDescription(),
                 ResourceBundle.getBundle("win.any.DB2ProductDirPermsV1Messages").getString("description"));
  }
}
