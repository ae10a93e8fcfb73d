/*
 * Stand-in for NavNet's Context: the state of a started service.
 */
package com.ti.eps.navnet;

public class Context {
}
