/*
 * Declares an empty package-private class with no members.
 */
package com.ibm.redback.rbtools;

class Mutex$1 {
}
