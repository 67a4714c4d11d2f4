/*
 * Builds an unmodifiable set on every get by merging results from two provider lists, one yielding
 * single elements and one yielding whole collections. The Builder fills only the collection list,
 * through addCollectionProvider. get calls each collection provider once, sums the sizes to
 * presize a hash set, then adds the single elements before the collection elements, and any null
 * element throws.
 */
package app.di.providers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class SetFactory<T> implements Factory<Set<T>> {
    /**
     * A shared factory that hands out the immutable empty set from Collections.
     */
    private static final Factory<Set<Object>> EMPTY_SET =
            InstanceFactory.create(Collections.<Object>emptySet());

    private final List<javax.inject.Provider<T>> individualProviders;
    private final List<javax.inject.Provider<Collection<T>>> collectionProviders;

    public static <T> Builder<T> builder(int individualProviderSize, int collectionProviderSize) {
        return new Builder<T>(individualProviderSize, collectionProviderSize);
    }

    public static final class Builder<T> {
        private final List<javax.inject.Provider<T>> individualProviders;
        private final List<javax.inject.Provider<Collection<T>>> collectionProviders;

        private Builder(int individualProviderSize, int collectionProviderSize) {
            this.individualProviders = Containers.newArrayList(individualProviderSize);
            this.collectionProviders = Containers.newArrayList(collectionProviderSize);
        }

        /**
         * The unchecked cast is sound for reading: a collection of a subtype of T only ever yields
         * elements treated as T.
         */
        @SuppressWarnings("unchecked")
        public Builder<T> addCollectionProvider(javax.inject.Provider<? extends Collection<? extends T>> provider) {
            collectionProviders.add((javax.inject.Provider<Collection<T>>) provider);
            return this;
        }

        public SetFactory<T> build() {
            return new SetFactory<T>(individualProviders, collectionProviders);
        }
    }

    @Override public Set<T> get() {
        // size starts at the individual count and grows with each collection. For example, 2
        // individual providers plus collections of 3 and 4 give 9, which is an upper bound because
        // duplicates collapse.
        int size = individualProviders.size();
        List<Collection<T>> providedCollections = new ArrayList<>(collectionProviders.size());
        for (int i = 0, collectionProvidersSize = collectionProviders.size(); i < collectionProvidersSize; i++) {
            // Each collection is fetched once and kept, so the adding pass below does not call the
            // providers a second time.
            Collection<T> providedCollection = collectionProviders.get(i).get();
            size += providedCollection.size();
            providedCollections.add(providedCollection);
        }
        // The set is presized with the summed count computed above.
        Set<T> providedSet = Containers.newHashSet(size);
        for (int i = 0, individualProvidersSize = individualProviders.size(); i < individualProvidersSize; i++) {
            T provided = individualProviders.get(i).get();
            // A null element throws NullPointerException partway through the build, and the partly
            // filled set is dropped.
            providedSet.add(Preconditions.checkNotNull(provided));
        }
        for (int i = 0, providedCollectionsSize = providedCollections.size(); i < providedCollectionsSize; i++) {
            // A duplicate across collections or individual elements is stored once, following the
            // elements' equals.
            for (T element : providedCollections.get(i)) {
                providedSet.add(Preconditions.checkNotNull(element));
            }
        }
        // Every call builds a new set and wraps it read-only. The elements were copied in, so
        // later changes to the provided collections do not show up in it.
        return Collections.unmodifiableSet(providedSet);
    }

    private SetFactory(List<javax.inject.Provider<T>> individualProviders, List<javax.inject.Provider<Collection<T>>> collectionProviders) {
        this.individualProviders = individualProviders;
        this.collectionProviders = collectionProviders;
    }

}
