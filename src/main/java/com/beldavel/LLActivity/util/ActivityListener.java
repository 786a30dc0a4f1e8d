/*
 * Gives ILLActivityListener a top-level name and adds no methods of its own.
 */
package com.beldavel.LLActivity.util;

public interface ActivityListener extends LLInterfaces.ILLActivityListener
{
}
