/*
 * Supplies, as a ListResourceBundle, the text for the DB2 product directory permissions collector:
 * looking up the key held in description returns one multi-line string naming the command, its
 * default parameter and how that default is found.
 */
package win.any;

import java.util.ListResourceBundle;

/** 
 * <p>The class provides i18n support for the DB2ProductDirPermsV1 class. 
 */
public class DB2ProductDirPermsV1Messages extends ListResourceBundle {


    private static final String COPYRIGHT =
        "Example Confidential " +
        "OCO Source Materials " +
        "5724-F82 " +
        "(C) Copyright Example Corp. 2004 " +
        "The source code for this program is not published or otherwise " +
        "divested of its trade secrets, irrespective of what has been " +
        "deposited with the U.S. Copyright Office.";


    /** 
     * <p>Name of this class.
     */
    public static final String CLASS_NAME = 
        "win.any.DB2ProductDirPermsV1Messages";


    /*
     * Constants for messages
     */
    public static final String description = "description";  
    

    /**
     * ListResourceBundle calls this on the first key lookup and builds its table from each
     * key-value row. The shared static array is returned directly, so callers must not change its
     * rows.
     */
    public Object[][] getContents() {
        return contents_;
    }

    /*
     * Message texts keyed by the constants above.
     */
    private static final Object[][] contents_ = {
        {
            description,
                "Description: Collects the permissions on the DB2 product " +
                   "installation directory.\n" +
                 "Command: FilePerms.exe\n" +
                 "Default Parameter: DB2_INSTALL_DIR\n" +
                 "Default Value: Value returned by the command db2set -g DB2PATH."
        }
    };
}
