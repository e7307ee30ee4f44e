/*
 * Empty marker interface with no members, used only as a type tag.
 */
package com.fenvolin.lib.appconfig;

public interface AppConfigMarker {
}
