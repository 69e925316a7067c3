/*
 * Exposes one POST endpoint that changes the port of a named firewall rule in a given direction.
 * The JSON body is bound to UpdateFirewallRuleDto, its three values are passed to
 * FirewallService.updateFirewallRule, and the service's FirewallReturnCode is returned. The
 * service arrives through constructor injection and is the only state the controller holds.
 */
package de.norbelor.toolbox2.contoller;

import info.norbelor.rhecord.core.api.config.FirewallService;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.media.Schema.RequiredMode;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FirewallController {

	private final FirewallService firewallService;

	public FirewallController(FirewallService firewallService) {
		this.firewallService = firewallService;
	}

	/**
	 * This is the body shape of the update request. The schema annotations only shape the API docs
	 * and perform no checks, so newPort is forwarded unchanged, with no range check in this class.
	 */
	public record UpdateFirewallRuleDto(
		@Schema(
			requiredMode = RequiredMode.REQUIRED,
			implementation = FirewallService.FirewallRule.class,
			description = "The name of the firewall rule"
		) FirewallService.FirewallRule ruleName,
		@Schema(
			requiredMode = RequiredMode.REQUIRED,
			implementation = FirewallService.FirewallRuleDirection.class,
			description = "The direction of the firewall rule"
		) FirewallService.FirewallRuleDirection ruleDirection,
		@Schema(
			requiredMode = RequiredMode.REQUIRED,
			description = "The new port of the firewall rule"
		) int newPort
	) {}

	@RequestBody(
		required = true,
		content = @Content(
			schema = @Schema(implementation = UpdateFirewallRuleDto.class)
		)
	)
	@ApiResponse(
		responseCode = "200",
		description = "Update the given firewall rule with the given direction and new port",
		content = @Content(
			schema = @Schema(implementation = FirewallService.FirewallReturnCode.class)
		)
	)
	@PostMapping("/Firewall/UpdateFirewallRule")
	public ResponseEntity<FirewallService.FirewallReturnCode> updateFirewallRule(
		@org.springframework.web.bind.annotation.RequestBody final UpdateFirewallRuleDto updateFirewallRuleDto
	) {
		// The status is 200 whenever the service call returns, so the outcome of the update is
		// carried in the returned code, not in the HTTP status.
		return ResponseEntity.ok(firewallService.updateFirewallRule(
			updateFirewallRuleDto.ruleName(),
			updateFirewallRuleDto.ruleDirection(),
			updateFirewallRuleDto.newPort()
		));
	}
}
