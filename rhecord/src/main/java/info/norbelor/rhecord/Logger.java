/*
 * Writes each log message twice: once through an anonymous java.util.logging logger, and once
 * appended to a date-named file in a configurable folder, which gets a header of deployment
 * details when it is first created. Each public logging method is synchronized and first reads its
 * caller from the stack into the shared public fields, then builds the text from those fields, so
 * defineParameters must run before generateMessage. Package, class and method names are written as
 * uppercase hex of their String hash codes, which LoggerReader maps back to names.
 */
package info.norbelor.rhecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;

public class Logger {

    /**
     * Not final because setPath replaces it; getLogFilePath reads it on every write, so a change
     * reaches all instances at once.
     */
    private static String LOGS_DIRECTORY_FOLDER = "log";
    private static final String FILE_EXTEND = ".log";
    /**
     * File-name date as yyyy-MM-dd, taken once in configure, so one instance writes to the same
     * file however long it runs.
     */
    private String usedDate;
    private final java.util.logging.Logger logger;
    private static Logger INSTANCE;
    private static final String SEPERATOR = ".";

    /**
     * The caller of the message being logged; the logging methods are synchronized, so threads
     * logging at once do not mix their callers.
     */
    public String className;

    /**
     * Unhashed simple name of the caller; for a nested class it keeps the "$" part, e.g.
     * Outer$Inner.
     */
    public String clearClassName;
    public String functionName;
    public int line;
    public String packageName;
    /**
     * Header values for new log files; a null one is appended as the text "null" by Writer.append.
     */
    public final String GUIID;
    public final String localServerAdresse;
    public final String Version;
    public final String databasePort;
    public final String OS;
    public final String windowsBuild;

    public Logger(
            String GUIID, String localServerAdresse, String version, String databasePort, String OS, String windowsBuild
    ) {
        this.GUIID = GUIID;
        this.localServerAdresse = localServerAdresse;
        this.Version = version;
        this.databasePort = databasePort;
        this.OS = OS;
        this.windowsBuild = windowsBuild;
        // Records of an anonymous logger still pass up to the root logger's handlers.
        logger = java.util.logging.Logger.getAnonymousLogger();
        configure();
    }

    private String getCurrentTimeString() {
        // Uses the JVM default time zone, unlike the fixed +02:00 of message timestamps, so near
        // midnight the file date and the line dates can differ.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    private void addCloseHandlersShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(this::closeAllHandlers));
    }

    private void closeAllHandlers() {
        for (Handler handler : logger.getHandlers()) {
            handler.close();
        }
    }

    private void configure() {
        // configure runs only from the constructor, so this branch always runs once.
        if (usedDate == null) {
            usedDate = getCurrentTimeString();
        }
        addCloseHandlersShutdownHook();
    }

    private String getLogFilePath() {
        try {
            // Runs on every write, so a folder removed while running is recreated; an existing
            // folder is left as it is.
            Files.createDirectories(Paths.get(LOGS_DIRECTORY_FOLDER));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }


        String filePath = LOGS_DIRECTORY_FOLDER + File.separator + this.usedDate + FILE_EXTEND;
        File file = new File(filePath);

        // The header is written only for a new file, so deleting the file while running makes the
        // next write start a fresh file with a new header.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            try (Writer writer = new BufferedWriter(new FileWriter(file, true))) {
                // Write a header with GUID, server address, version, database port and OS onto a new logfile
                writer.append(
                        "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" +
                                "GUID: "
                )
                        .append(GUIID)
                        .append("\n")
                        .append("LocalServerAddress: ")
                        .append(localServerAdresse)
                        .append("\n").append("Version: ")
                        .append(Version)
                        .append("\n")
                        .append("DatabasePort: ")
                        .append(databasePort)
                        .append("\n")
                        .append("OS: ")
                        .append(OS)
                        .append("\n")
                        .append("Windows Build: ")
                        .append(windowsBuild)
                        .append("\n")
                        .append(
                                "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++"
                        );
                writer.append("\n");
                writer.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return filePath;
    }

    public static void setPath(String path) {
        LOGS_DIRECTORY_FOLDER = path;
    }

    /**
     * Reads the shared instance, so getInstance must have run first; instances built with the
     * constructor are not closed here.
     */
    public static void closeLogger() {
        Logger.INSTANCE.closeAllHandlers();
    }

    public static Logger getInstance(
            String GUIID, String localServerAdresse, String version, String databasePort, String OS, String windowsBuild
    ) {
        // Not synchronized; only the first call's arguments are used, later ones are ignored.
        if (null == INSTANCE) {
            INSTANCE = new Logger(GUIID, localServerAdresse, version, databasePort, OS, windowsBuild);
        }
        return INSTANCE;
    }

    private static String toHashHexString(String plainText) {
        StringBuilder hexStringBuilder = new StringBuilder();
        // Formats the int hash as at least two hex digits, negatives as eight two's-complement
        // digits, then uppercases: "ab".hashCode() is 3105, giving "C21"; output holds only 0-9
        // and A-F, which LoggerReader relies on when it stops at "L".
        hexStringBuilder.append(String.format("%02x", plainText.hashCode()));
        return hexStringBuilder.toString().toUpperCase();
    }

    //generates the package class function and line number
    private void defineParameters() {

        // Index 3 skips getStackTrace, defineParameters and the public logging method, landing on
        // their caller; any other call depth would record the wrong frame.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // For a.b.Foo the split gives [a, b, Foo]: the last entry is the class, the rest the
        // package.
        String[] path = stackTraceElements[3].getClassName().split("\\.");
        className = toHashHexString(path[path.length - 1]);
        clearClassName = path[path.length - 1];

        functionName = toHashHexString(stackTraceElements[3].getMethodName());
        line = stackTraceElements[3].getLineNumber();

        StringBuilder result = new StringBuilder();
        // Dots go only between segments; a class in the default package gives an empty
        // packageName, so the path starts with a dot.
        for (int i = 0; i < path.length - 1; i++) {
            result.append(toHashHexString(path[i]));
            if (i < path.length - 2) {
                result.append(".");
            }
        }
        packageName = result.toString();
    }

    public String generateMessage(String message) {

        // Get the current date and time with a fixed UTC+02:00 offset
        OffsetDateTime currentDateTime = OffsetDateTime.now(ZoneOffset.ofHours(2));

        // Define the DateTimeFormatter pattern for the desired output format
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

        // Format the current date and time using the formatter
        String formattedDateTime = currentDateTime.format(formatter);

        // Yields e.g. timestamp::pkg.class.methodL42::text; the fields come from the last
        // defineParameters call, so a direct call reuses the last recorded caller.
        return formattedDateTime + "::" + packageName + "." + className + "." + functionName + "L" + line + "::" + message;
    }

    private void writeToLogfile(String message) {
        // The file is resolved, opened and closed again for each message.
        String path = getLogFilePath();
        try (Writer writer = new BufferedWriter(new FileWriter(path, true))) {
            writer.append(message);
            writer.append("\n");
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The supplier builds its text only if INFO is loggable, while the file text is built
     * separately, so the two copies may differ by a second.
     */
    public synchronized void info(String message) {
        //ensure that the class name is set
        defineParameters();

        //log the message
        logger.log(Level.INFO, () -> generateMessage(message));

        //write the message to the logfile
        writeToLogfile("Info::" + generateMessage(message));
    }

    /**
     * The exception reaches only the JUL record; the file line holds the message without a stack
     * trace.
     */
    public synchronized void warning(String message, Exception exception) {
        //ensure that the class name is set
        defineParameters();

        //log the message
        logger.log(Level.WARNING, exception, () -> generateMessage(message));

        //write the message to the logfile
        writeToLogfile("Warning::" + generateMessage(message));
    }

    /**
     * Unlike the supplier overloads, the message is built even when WARNING is filtered out.
     */
    public synchronized void warning(String message) {
        //ensure that the class name is set
        defineParameters();

        //log the message
        logger.warning(generateMessage(message));

        //write the message to the logfile
        writeToLogfile("Warning::" + generateMessage(message));
    }

    public synchronized void severe(String message, Exception exception) {
        //ensure that the class name is set
        defineParameters();

        //log the message
        logger.log(Level.SEVERE, exception, () -> generateMessage(message));

        //write the message to the logfile
        writeToLogfile("Severe::" + generateMessage(message));
    }



}
