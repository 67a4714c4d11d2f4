/*
 * Static methods return the fixed onboarding event codes, one string per step.
 */
package config;

public class EventConstants {
    public static String welcomeScreenEvent() { return "welcome_screen"; }
    public static String getStartedEvent() { return "get_started"; }
    public static String onboardingCompletedEvent() { return "onboarding_completed"; }
}
