package com.ralreza.lagubatak;

/**
 * Stand-in for an outside ad network, which is not part of this app: never available, shows
 * nothing.
 */
final class ThirdFallbackNetwork extends NoOpAdNetwork {
}
