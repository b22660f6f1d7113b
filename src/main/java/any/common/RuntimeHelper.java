package any.common;

import com.ibm.jac.Collector;
import com.ibm.jac.client.CollectorClassLoader;

import java.io.File;
import java.io.IOException;

/*
 * Starts a collector's executables from its script folder.
 */
public class RuntimeHelper {

  /* exec()
  *
  * Starts scripts\<collector class>\<executable> by its absolute path with the given
  * arguments. The collector class is the one its CollectorClassLoader reports, if it was
  * loaded by one.
  *
  */
  public static Process exec(String executable, String[] args, Collector collector) throws IOException {
    // The loader's collector class name, when there is one, picks the script folder, so it can
    // differ from this class's own name.
    ClassLoader classLoader = collector.getClass().getClassLoader();
    String collectorClass = (classLoader instanceof CollectorClassLoader ?
            ((CollectorClassLoader) classLoader).getCollectorClassName() : collector.getClass().getName());

    // The executable is element 0, so the arguments shift by one; no arguments gives a one-element
    // command.
    String[] command = new String[args.length + 1];
    command[0] = new File("scripts\\" + collectorClass + "\\" + executable).getAbsolutePath();
    System.arraycopy(args, 0, command, 1, args.length);
    return Runtime.getRuntime().exec(command);
  }
}
