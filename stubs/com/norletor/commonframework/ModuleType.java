/*
 * Stand-in for the board platform's com.norletor.commonframework.ModuleType: the market a module
 * is configured for.
 */
package com.norletor.commonframework;

public enum ModuleType {
    Education,
    Enterprise,
    None
}
