// Stand-in for the ironSource SDK's ad placement (see IronSource): the project reads nothing of it.
package com.ironsource.mediationsdk.model;

/**
 * Empty, unlike the SDK's class, which carries the placement's reward name and amount.
 */
public class Placement
{
}
