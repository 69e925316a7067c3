/*
 * Carries a single onboarding step number, exchanged as JSON such as {"step": 2}.
 */
package de.norbelor.toolbox2.contoller;

public record OnboardingStep(int step) {
}
