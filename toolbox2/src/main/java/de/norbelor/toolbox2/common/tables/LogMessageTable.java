/*
 * Holds fixed log message texts as string constants in a class whose private constructor blocks
 * instances.
 */
package de.norbelor.toolbox2.common.tables;

public final class LogMessageTable {

    private LogMessageTable(){}

    public static final String RHECORD_CONFIG_NOT_FOUND = "RhecordConfig not found, create default.";
    public static final String CREATE_DEFAULT_ADMIN = "No users found, creating default admin user";
    /**
     * Ends in a colon and a space so a name can be appended directly: UNABLE_TO_FIND + "x.txt"
     * gives "Unable to find: x.txt".
     */
    public static final String UNABLE_TO_FIND = "Unable to find: ";
    public static final String RESOURCE_ALL_READY_EXISTS = "Resource already exists!";
    public static final String ENCRYPTION_FAILED = "Encryption error occured!";
    public static final String FILE_SYSTEM_ERROR = "File system error occured, check permissions!";
    public static final String UNSPECIFIED_ERROR = "Unspecified error occured!";
    public static final String CANT_SELF_DELETE = "Can't delete self!";
}
