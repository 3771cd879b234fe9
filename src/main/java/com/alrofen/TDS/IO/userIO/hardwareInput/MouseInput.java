/*
 * Declares an empty class with no fields or methods, so it holds no state.
 */
package com.alrofen.TDS.IO.userIO.hardwareInput;

public class MouseInput
{
}
