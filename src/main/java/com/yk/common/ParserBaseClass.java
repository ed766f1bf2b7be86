package com.yk.common;

/**
 * The base of every parser.
 */
public class ParserBaseClass {
}
