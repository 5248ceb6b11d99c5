/*
 * Declares an empty class with no fields or methods.
 */
package com.calrolin.ncc2.utils;

public class CircleGenerator{
}
