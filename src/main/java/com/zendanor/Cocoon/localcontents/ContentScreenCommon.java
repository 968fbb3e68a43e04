/*
 * Declares no members of its own beyond LocalContentsScreenCommon.
 */
package com.zendanor.Cocoon.localcontents;

public interface ContentScreenCommon extends LocalContentsScreenCommon {
}
