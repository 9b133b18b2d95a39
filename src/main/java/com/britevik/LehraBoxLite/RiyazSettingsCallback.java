/*
 * Declares no methods; the settings dialog casts it to its implementation to reach the owner.
 */
package com.britevik.LehraBoxLite;

public interface RiyazSettingsCallback
{
}
