package de.cylario.picture;

/**
 * special function interface which offers three additional parameters
 * @param <D> first additional date parameter
 * @param <I> second additional info parameter
 * @param <P> third additional picture parameter
 */
@FunctionalInterface
interface JExifInfoConsumer<D,I,P> {

    /**
     * runningIndex is the zero-based position of picture in the list handed to the wrapper.
     */
    void manipulateExif(D dateTimeOriginal, I info, P picture, int runningIndex);
}
