package any.utils.DB2;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/*
 * The local DB2 installation, as its registry command db2set reports it.
 */
public class DB2Server {

  /* getProductDirectory()
  *
  * Returns the first line that "db2set -g DB2PATH" prints, trimmed, or null when the command
  * cannot start, fails or prints nothing.
  *
  */
  public String getProductDirectory() {
    try {
      Process process = Runtime.getRuntime().exec(new String[]{"db2set", "-g", "DB2PATH"});
      // The output is read before waitFor(), so a full output pipe cannot stall the command.
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = reader.readLine();
      reader.close();
      if (process.waitFor() != 0 || line == null || line.trim().length() == 0) {
        return null;
      }
      return line.trim();
    } catch (Exception e) {
      return null;
    }
  }
}
