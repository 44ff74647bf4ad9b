/*
 * Declares an empty utility class with no members.
 */
package com.galrodor.lbs.indoorpositioning.providers.galrodor;

public class VFApiUtils {
}
