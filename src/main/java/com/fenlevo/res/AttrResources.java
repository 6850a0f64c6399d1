/*
 * Empty final class with no members or explicit constructor.
 */
package com.fenlevo.res;

public final class AttrResources {
}
