package info.norbelor.rhecord.core.api.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

/**
 * Provides functions to manage windows firewall rules necessary for ensuring functionality of RheCORD.
 * Also provides return enums for the methods to get return codes rather than stack traces.
 * The enums are only provided to make checking if something went wrong easier.
 * <p>
 * If other return codes from the windows firewall service are needed, please add them to the relevant enum.
 * </p>
 */
public final class FirewallService {
    private static final String RULE_NAME_OPTION_FORMAT = "name=%s";
    private static final String RULE_DIRECTION_OPTION_FORMAT = "dir=%s";
    /**
     * Each element is passed as its own argument through cmd /c. Values therefore must not contain
     * spaces unless netsh accepts them as separate tokens.
     */
    private static final List<String> BASE_COMMAND = List.of("cmd", "/c", "netsh", "advfirewall", "firewall");

    /**
     * Update a firewall rule with a new port.
     *
     * @param rule The rule to update
     * @param direction The direction of the rule (IN/OUT)
     * @param newPort The new port to use
     * @return The return code of the method. See FirewallReturnCode
     */
    public FirewallReturnCode updateFirewallRule(FirewallRule rule, FirewallRuleDirection direction, int newPort) {
        // Copied because List.of is immutable and further arguments are appended.
        final ArrayList<String> arguments = new ArrayList<>(BASE_COMMAND);
        // Builds, for example: netsh advfirewall firewall set rule name=RheCORDnginx dir=in new
        // localport=443 action=allow enable=yes.
        arguments.addAll(List.of(
                "set",
                "rule",
                String.format(RULE_NAME_OPTION_FORMAT, rule.getName()),
                String.format(RULE_DIRECTION_OPTION_FORMAT, direction.getName()),
                "new",
                "localport=" + newPort,
                "action=allow",
                "enable=yes"

        ));

        final ProcessBuilder processBuilder = new ProcessBuilder(arguments);

        try {
            // The process output is never read; only the exit code decides the result.
            final Process process = processBuilder.start();
            int exitCode = process.waitFor();

            // Any nonzero exit maps to ERROR. This method never returns NOT_FOUND,
            // INSUFFICIENT_PERMISSIONS or IDLE.
            if (exitCode == 0) {
                return FirewallReturnCode.SUCCESS;
            }

            return FirewallReturnCode.ERROR;
        } catch (IOException e) {
            return FirewallReturnCode.ERROR;
        } catch (InterruptedException e) {
            return FirewallReturnCode.INTERRUPTED;
        }
    }

    /**
     * Firewall rules that are modifiable.
     * This enum is used to ensure that only known and necessary firewall rules can be updated.
     */
    public enum FirewallRule {
        PROXY("RheCORDnginx");

        @Getter
        private final String name;

        FirewallRule(String name) {
            this.name = name;
        }

        /**
         * Case-sensitive exact match. Returns an empty Optional for unknown names, including null.
         */
        public static Optional<FirewallRule> fromName(String name) {
            return Arrays.stream(values())
                    .filter(rule -> rule.getName().equals(name))
                    .findFirst();
        }
    }

    /**
     * The direction of existing firewall rules to modify.
     */
    public enum FirewallRuleDirection {
        IN("in"),
        OUT("out");

        @Getter
        private final String name;

        FirewallRuleDirection(String name) {
            this.name = name;
        }

        /**
         * Case-sensitive, so "IN" does not match; only "in" and "out" do.
         */
        public static Optional<FirewallRuleDirection> fromName(String name) {
            return Arrays.stream(values())
                    .filter(direction -> direction.getName().equals(name))
                    .findFirst();
        }
    }

    /**
     * The return code of the methods managing/updating the firewall.
     */
    public enum FirewallReturnCode {
        SUCCESS,
        NOT_FOUND,
        ERROR,
        INSUFFICIENT_PERMISSIONS,
        INTERRUPTED, IDLE
    }
}
