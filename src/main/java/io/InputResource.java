package io;

import java.io.IOException;

/**
 * A resource that its holder closes when done with it.
 */
public interface InputResource {

    /**
     * A single method, so a Java lambda can implement it; close may throw IOException.
     */
    void close() throws IOException;
}
