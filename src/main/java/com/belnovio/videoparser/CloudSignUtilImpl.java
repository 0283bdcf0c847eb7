/*
 * Declares an empty final subclass of VideoParser that adds no members of its own.
 */
package com.belnovio.videoparser;

public final class CloudSignUtilImpl extends VideoParser {
}
