/*
 * Gives each implementor an slf4j logger named after its runtime class.
 */
package de.cylario.picture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface Loggable {

    default Logger logger() {
        return LoggerFactory.getLogger(this.getClass());
    }
}
