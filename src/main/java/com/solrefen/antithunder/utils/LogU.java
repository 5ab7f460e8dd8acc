/*
 * Declares LogU as an empty class with no fields or methods.
 */
package com.solrefen.antithunder.utils;

public class LogU {
}
