// Stand-in for IronSource's rewarded-video Placement, handed to the rewarded listener.
package model;

/**
 * Empty, unlike IronSource's Placement, which carries the reward name and amount.
 */
public class Placement {
}
