package de.norbelor.toolbox2.services;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * A service class to manage windows-services on the host machine.
 * This class can check the states of those services and can start, stop or restart them as needed.
 */
public final class ServiceManager {

    /**
     * The exit codes to handle the return state
     */
    @Getter
    public enum ExitCode {
        SUCCESS(0),
        ERROR(1),
        FILE_NOT_FOUND(2),
        MISSING_PERMISSIONS(5),
        SERVICE_ALREADY_EXISTS(1073),
        /**
         * Not a system exit code; startService and stopService return it when the wait for the
         * process is interrupted.
         */
        INTERRUPTED(-2)
        ;

        private final int code;

        /**
         * A static method to convert the exit-code-integer into the corresponding exit-code, if existing.
         * @param exitCode The integer returned by the system
         * @return An Optional that is either empty if there is no exit-code-enum stored for the given integer or an optional containing the enum.
         */
        public static Optional<ExitCode> fromExitCode(final int exitCode) {
            for(var value : ExitCode.values()) {
                if(value.getCode()==exitCode) {
                    return Optional.of(value);
                }
            }
            return Optional.empty();
        }

        private ExitCode(final int code) {
            this.code = code;
        }
    }

    /**
     * Some translations for the states that a windows-service can return
     */
    @Getter
    public enum ServiceState {
        NOT_INSTALLED_STATE("NOT_INSTALLED"),
        RUNNING_STATE("RUNNING"),
        STOPPED_STATE("STOPPED"),
        START_PENDING_STATE("START_PENDING"),
        STOP_PENDING_STATE("STOP_PENDING"),
        ERROR_STATE("ERROR");

        @JsonValue
        private final String state;

        /**
         * A static method to convert the given String into an enum option, if existing.
         * @param s The string returned by the system
         * @return An Optional that is either empty if there is no state-enum stored for the given string or an optional containing the enum.
         */
        public static Optional<ServiceState> fromWindowsString(final String s) {
            for(var value : ServiceState.values()) {
                if(value.getState().equals(s)) {
                    return Optional.of(value);
                }
            }
            return Optional.empty();
        }

        ServiceState(final String state) {

            this.state = state;
        }
    }

    /**
     * A static method to check if the given service is running on the host machine.
     * @param service The name of the service that should be checked
     * @return The ServiceState, containing information like if it is running, stopped, not installed or something else.
     */
    public static ServiceState getServiceState(final String service) {
        // String.valueOf turns a null service name into the text "null", so sc queries a service
        // of that name instead of the array holding a null, which ProcessBuilder would reject.
        String[] arguments = new String[]{"sc", "query", String.valueOf(service)};

        var processBuilder = new ProcessBuilder(arguments);
        // Stays NOT_INSTALLED_STATE when the output has no line starting with "state", so an unknown
        // service name reports as not installed rather than as an error.
        var status = ServiceState.NOT_INSTALLED_STATE;
        try {
            var queryServiceState = processBuilder.start();
            try (var standardOutput = new BufferedReader(
                    new InputStreamReader(queryServiceState.getInputStream()))) {
                var output = standardOutput.readLine();
                // only the first line naming the state is of interest; the service name may hold
                // the word too
                while (null != output && !output.trim().toLowerCase().startsWith("state")) {
                    output = standardOutput.readLine();
                }

                if(null != output) {
                    // The state name is the last space-separated token, e.g. "STATE : 4  RUNNING"
                    // gives "RUNNING"; a token not listed in ServiceState maps to ERROR_STATE.
                    var words = output.split(" ");
                    status = ServiceState.fromWindowsString(words[words.length - 1]).orElse(ServiceState.ERROR_STATE);
                }
            }
        } catch (IOException exception) {
            // A process that cannot be started or read reports ERROR_STATE, unlike an empty
            // result, which stays NOT_INSTALLED_STATE.
            status = ServiceState.ERROR_STATE;
        }

        return status;
    }

    /**
     * A static method that will trigger the attempt to start the given service.
     * @param service The name of the service that should be started.
     */
    public static ExitCode startService(final String service) {
        String[] arguments = new String[]{"sc", "start", service};

        var processBuilder = new ProcessBuilder(arguments);
        try {
            var startServiceProcess = processBuilder.inheritIO().start();
            // Blocks until sc exits; a code not listed in ExitCode, such as 1056, collapses to
            // ERROR, so callers lose the raw value.
            return ExitCode.fromExitCode(startServiceProcess.waitFor()).orElse(ExitCode.ERROR);
        } catch(IOException exception) {
            // Matching on message text depends on how the platform words the failure; a null
            // message would throw here before any check.
            var message = exception.getMessage().toLowerCase();
            if(message.contains("permission denied")) {
                return ExitCode.MISSING_PERMISSIONS;
            }
            if (exception instanceof FileNotFoundException) {
                return ExitCode.FILE_NOT_FOUND;
            }
            return ExitCode.ERROR;
        } catch(InterruptedException exception) {
            // Restores the interrupt flag that waitFor cleared, so code further up the call stack
            // still sees the interrupt.
            Thread.currentThread().interrupt();
            return ExitCode.INTERRUPTED;
        }
    }

    /**
     * A static method that will trigger the attempt to stop the given service.
     * @param service The name of the service that should be stopped.
     */
    public static ExitCode stopService(final String service) {
        String[] arguments = new String[]{"sc", "stop", service};

        var processBuilder = new ProcessBuilder(arguments);
        try {
            var stopServiceProcess = processBuilder.inheritIO().start();
            // Same mapping as startService: any exit code outside the enum becomes ERROR.
            return ExitCode.fromExitCode(stopServiceProcess.waitFor()).orElse(ExitCode.ERROR);
        } catch(IOException exception) {
            var message = exception.getMessage().toLowerCase();
            if(message.contains("permission denied")) {
                return ExitCode.MISSING_PERMISSIONS;
            }
            if (exception instanceof FileNotFoundException) {
                return ExitCode.FILE_NOT_FOUND;
            }
            return ExitCode.ERROR;
        } catch(InterruptedException exception) {
            Thread.currentThread().interrupt();
            return ExitCode.INTERRUPTED;
        }
    }

    /**
     * A static method that will force a restart of the given service.
     * @param service The service that should be restarted.
     */
    public static void restartService(final String service) {
        // The name reaches PowerShell in an environment variable, never in the command text, so
        // no quote in it can end the literal; it stays one argument.
        String[] arguments = new String[]{"powershell.exe", "-Command", "\"Restart-Service -Force -Name $env:RHECORD_SERVICE_NAME\""};

        var processBuilder = new ProcessBuilder(arguments);
        processBuilder.environment().put("RHECORD_SERVICE_NAME", String.valueOf(service));
        try {
            // Does not wait for the process, so a failed restart is never reported; only a failure
            // to launch PowerShell raises an exception.
            processBuilder.inheritIO().start();
        } catch(IOException exception) {
            var message = exception.getMessage().toLowerCase();
            if(message.contains("permission denied")) {
                // Launch failures become HTTP 500 responses carrying the ExitCode name as the
                // reason.
                throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, ExitCode.MISSING_PERMISSIONS.name(), exception);
            }
            if (exception instanceof FileNotFoundException) {
                throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, ExitCode.FILE_NOT_FOUND.name(), exception);
            }
            throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Unknown error occurred", exception);
        }
    }
}
