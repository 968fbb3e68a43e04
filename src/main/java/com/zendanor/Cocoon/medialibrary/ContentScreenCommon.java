/*
 * Adds nothing beyond MediaLibraryScreenCommon.
 */
package com.zendanor.Cocoon.medialibrary;

public interface ContentScreenCommon extends MediaLibraryScreenCommon
{
}
