/*
 * Supplies one integer count on demand through a single method.
 */
package app.api

  interface CountSource {
    fun count(): Int
  }
