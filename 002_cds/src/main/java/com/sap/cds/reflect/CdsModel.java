package com.sap.cds.reflect;

import com.sap.cds.Cds4jServiceLoader;
import com.sap.cds.CdsException;

import java.io.InputStream;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Holds services, commands, types, entities and all other available CDS definitions. Those
 * definitions represent the compiled CDS model.
 */
public interface CdsModel {

    /** Reads a CDS model from its CSN representation. */
    interface Reader {

        /**
         * Reads an object model from a CSN representation in a stream. CSN representation
         * has to be valid JSON.
         *
         * @param csn {@link InputStream} reading the CSN, must not be {@code null}.
         * @return {@link CdsModel} created by the CSN provider, must not be {@code null}.
         */
        CdsModel readCsn(InputStream csn);

        /**
         * Reads an object model from a CSN representation in a string. CSN representation has to be
         * valid JSON.
         *
         * @param csn CSN representation in a string, must not be {@code null} or blank.
         * @return {@link CdsModel} created by the CSN provider, must not be {@code null}.
         */
        CdsModel readCsn(String csn);
    }

    /**
     * The reader is looked up once when the interface is initialised and shared by every read
     * call.
     */
    @SuppressWarnings("squid:S1170")
    static final Optional<Reader> reader = Cds4jServiceLoader.find(Reader.class);

    /**
     * Failing lazily keeps the interface loadable without an implementation; only an actual read
     * throws.
     */
    static Reader reader() {
        // An empty lookup turns into a CdsException at every call, not only the first one.
        return reader.orElseThrow(
                () -> new CdsException("Cannot find implementation for CDS Model Reader"));
    }

    /**
     * Reads an object model from a CSN representation in a stream. CSN representation has to
     * be valid JSON.
     *
     * @param csn {@link InputStream} reading the CSN, must not be {@code null}.
     * @return {@link CdsModel} created by the CSN provider, must not be {@code null}.
     */
    static CdsModel read(InputStream csn) {
        // Delegates to the shared reader; whether the stream is closed is up to that reader.
        return reader().readCsn(csn);
    }

    /**
     * Reads an object model from a CSN representation in a string. CSN representation has to be
     * valid JSON.
     *
     * @param csn CSN representation in a string, must not be {@code null} or blank.
     * @return {@link CdsModel} created by the CSN provider, must not be {@code null}.
     */
    static CdsModel read(String csn) {
        // Same reader as the stream overload, so both sources yield models built by one
        // implementation.
        return reader().readCsn(csn);
    }

    /**
     * Returns a {@link Stream stream} of {@link CdsAnnotation annotations} of the provided name.
     *
     * @param annotation Name of annotation to search for.
     * @return {@link Stream stream} of {@link CdsAnnotation annotations}.
     */
    Stream<CdsAnnotation<?>> annotations(String annotation);

    /**
     * Returns a {@link Stream stream} of {@link CdsService services}.
     *
     * @return {@link Stream stream} of {@link CdsService services}.
     */
    Stream<CdsService> services();

    /**
     * For a given {@code name} return a resolved {@link CdsService definition}.
     *
     * @param name Name of service to search for, must not be blank.
     * @return Resolved {@link CdsService service definition} for given {@code name}, must not be
     *     {@code null}.
     */
    CdsService getService(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} {@link CdsService definition}
     * or {@link Optional#empty()} if the service could not found.
     *
     * @param name Name of service to search for, must not be blank.
     * @return Resolved {@link Optional optional} {@link CdsService definition} for given {@code
     *     name}, must not be {@code null}.
     */
    Optional<CdsService> findService(String name);

    /**
     * Returns a {@link Stream stream} of {@link CdsType types}.
     *
     * @return {@link Stream} of {@link CdsType types}.
     */
    Stream<CdsType> types();

    /**
     * For a given {@code name} return a resolved {@link CdsType definition}.
     *
     * @param name Name of type to search for, must not be blank.
     * @param <T> Actual expected type.
     * @return Resolved {@link CdsType definition} for given {@code name}, must not be {@code null}.
     */
    <T extends CdsType> T getType(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} {@link CdsType definition} or
     * {@link Optional#empty()} if the applicable definition could not found.
     *
     * @param name Name of definition to search for, must not be blank.
     * @param <T> Actual expected type.
     * @return Resolved {@link Optional optional} {@link CdsType definition} for given {@code name},
     *     must not be {@code null}.
     */
    <T extends CdsType> Optional<T> findType(String name);

    /**
     * Returns a {@link Stream stream} of {@link CdsEntity entities}.
     *
     * @return {@link Stream} of {@link CdsEntity entities}.
     */
    Stream<CdsEntity> entities();

    /**
     * Returns a {@link Stream stream} of concrete {@link CdsEntity entities}.
     *
     * @return {@link Stream} of {@link CdsEntity entities}.
     */
    default Stream<CdsEntity> concreteEntities() {
        // Abstract entities are dropped, since they serve only as bases for other entities.
        return entities().filter(e -> !e.isAbstract());
    }

    /**
     * For a given {@code name} return a resolved {@link CdsEntity definition}.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link CdsEntity definition} for given {@code name}, must not be {@code
     *     null}.
     */
    CdsEntity getEntity(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} {@link CdsEntity definition}
     * or {@link Optional#empty()} if the applicable definition could not found.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link Optional optional} {@link CdsEntity definition} for given {@code
     *     name}, must not be {@code null}.
     */
    Optional<CdsEntity> findEntity(String name);

    /**
     * Returns a {@link Stream stream} of {@link CdsAction actions}.
     *
     * @return {@link Stream} of {@link CdsAction actions}.
     */
    Stream<CdsAction> actions();

    /**
     * For a given {@code name} return a resolved {@link CdsAction definition}.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link CdsAction definition} for given {@code name}, must not be {@code
     *     null}.
     */
    CdsAction getAction(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} unbound {@link CdsAction
     * definition} or {@link Optional#empty()} if the applicable definition could not found. To find
     * bound actions use {@link CdsEntity#findAction(String)}.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link Optional optional} {@link CdsAction definition} for given {@code
     *     name}, must not be {@code null}.
     */
    Optional<CdsAction> findAction(String name);

    /**
     * Returns a {@link Stream stream} of unbound {@link CdsFunction functions}
     *
     * @return {@link Stream} of {@link CdsFunction functions}.
     */
    Stream<CdsFunction> functions();

    /**
     * For a given {@code name} return a resolved {@link CdsFunction definition}.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link CdsFunction definition} for given {@code name}, must not be {@code
     *     null}.
     */
    CdsFunction getFunction(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} unbound {@link CdsFunction
     * definition} or {@link Optional#empty()} if the applicable definition could not found. To find
     * bound functions use {@link CdsEntity#findFunction(String)}.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link Optional optional} {@link CdsFunction definition} for given {@code
     *     name}, must not be {@code null}.
     */
    Optional<CdsFunction> findFunction(String name);

    /**
     * Returns a {@link Stream stream} of {@link CdsEvent events}.
     *
     * @return {@link Stream} of {@link CdsEvent events}.
     */
    Stream<CdsEvent> events();

    /**
     * For a given {@code name} return a resolved {@link CdsEvent definition}.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link CdsEvent definition} for given {@code name}, must not be {@code
     *     null}.
     */
    CdsEvent getEvent(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} {@link CdsEvent
     * definition} or {@link Optional#empty()} if the applicable definition could not found.
     *
     * @param name Name of definition to search for, must not be blank.
     * @return Resolved {@link Optional optional} {@link CdsEvent definition} for given {@code
     *     name}, must not be {@code null}.
     */
    Optional<CdsEvent> findEvent(String name);

    /**
     * Return a list of all structs in this model.
     *
     * @return a list of all structs in this model.
     */
    Stream<CdsStructuredType> structuredTypes();

    /**
     * Return a struct by the given name.
     *
     * @param name name
     * @return struct by the given name.
     */
    CdsStructuredType getStructuredType(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} {@link CdsStructuredType
     * definition} or {@link Optional#empty()} if the applicable definition could not found.
     *
     * @param name Name of structured type to search for, must not be blank.
     * @return Resolved {@link Optional optional} {@link CdsStructuredType definition} for given
     *     {@code name}, must not be {@code null}.
     */
    Optional<CdsStructuredType> findStructuredType(String name);

    /**
     * Returns a {@link Stream stream} of aspects.
     *
     * @return {@link Stream} of aspects.
     */
    Stream<CdsStructuredType> aspects();

    /**
     * For a given {@code name} return a resolved {@link CdsStructuredType aspect definition}.
     *
     * @param name Name of aspect to search for, must not be blank.
     * @return Resolved {@link CdsStructuredType aspect definition} for given {@code name}, must not
     *     be {@code null}.
     */
    CdsStructuredType getAspect(String name);

    /**
     * For a given {@code name} return an {@link Optional#of optional} {@link CdsStructuredType
     * aspect definition} or {@link Optional#empty()} if the applicable definition could not found.
     *
     * @param name Name of aspect to search for, must not be blank.
     * @return Resolved {@link Optional optional} {@link CdsStructuredType aspect definition} for
     *     given {@code name}, must not be {@code null}.
     */
    Optional<CdsStructuredType> findAspect(String name);

    /**
     * Returns the meta information of the object model.
     *
     * @param name Name of the property to search for.
     * @param <T> Expected return type.
     * @return Meta information for given {@code name}.
     */
    <T> T getMeta(String name);

    /**
     * Returns the version of the compiled object model.
     *
     * @return Version of the compiler.
     */
    String getVersion();

    /**
     * Visits all services, types, entities, events, actions and functions of this model and then
     * the model itself.
     */
    default void accept(CdsVisitor visitor) {
        // Children are visited in a fixed order: services, types, entities, events, unbound
        // actions, functions, and the model last, so visit(CdsModel) sees everything already
        // visited.
        services().forEach(s -> s.accept(visitor));
        // Structured types visit their elements before themselves, so element callbacks precede
        // the type callback.
        types().forEach(t -> t.accept(visitor));
        // Entities visit their elements before themselves, as defined in CdsEntity.
        entities().forEach(e -> e.accept(visitor));
        events().forEach(e -> e.accept(visitor));
        actions().forEach(e -> e.accept(visitor));
        functions().forEach(e -> e.accept(visitor));

        // The model callback comes last so it can act on state gathered from all definitions.
        visitor.visit(this);
    }

}
