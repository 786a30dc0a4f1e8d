/*
 * Declares the single varargs method that every result callback in this library implements.
 */
package com.beldavel.LLActivity;

/**
 * Result callback that the Unity script hands in. The arguments are whatever the caller passes
 * on: nothing, a boolean, a String, or an int and a boolean.
 */
public interface ILLLibSetCallback
{
    void OnCallback(Object... args);
}
