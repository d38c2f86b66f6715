package sdk.pendo.io.compose

/**
 * Empty internal class with no members.
 */
internal class Placeholder2
