/*
 * Inherits the builder-based build() from InsetsBuilder29 without overriding anything.
 */
package insets

class InsetsBuilder30 : InsetsBuilder29()
