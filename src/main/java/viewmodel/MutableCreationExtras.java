package viewmodel;

/**
 * Mutable implementation of {@link CreationExtras}.
 */
public final class MutableCreationExtras extends CreationExtras {

    /**
     * Stores the value under key in the map this instance exposes.
     */
    public void put(CreationExtras.Key key, Object value) {
        getMap().put(key, value);
    }

    /**
     * Constructor used to create an empty MutableCreationExtras.
     */
    public MutableCreationExtras() {
        this(CreationExtras.Empty.INSTANCE);
    }

    /**
     * Constructor used to create a MutableCreationExtras from another source of {@link CreationExtras}.
     */
    public MutableCreationExtras(CreationExtras initialExtras) {
        // Copies every entry of initialExtras into this instance.
        getMap().putAll(initialExtras.getMap());
    }
}
